/*
 * Declares no fields, so an instance carries nothing beyond its type.
 */
package com.obrilin.ziwo.net.result;

public class SheQuItem {
}
