// Stand-in for the QQ SDK's UiError (the stand-in never fails, so none is produced; no field is read).
package com.tencent.tauth;

public class UiError {
}
