/*
 * Shows a community post in a WebView and lets the user comment on it or reply to a comment
 * through an overlay input panel. onCreate reads the post id, and onResume reloads the page,
 * posting the id and the current uid. The WebViewClient treats the page's own navigations as
 * messages: vote, reply_id, recommend_id and reply_count URLs. The flag field carries the mode
 * between steps: the click or URL handler sets it, and then opInput, doFaBu and the response
 * callback read it. A successful post is inserted into the page by calling its JavaScript
 * functions.
 */
package com.obrilin.ziwo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Comment;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class TalkDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView mImageShare, mImageBack;
    private WebView mWebView;
    private TextView mTvPinLun, mTvFaBiao, mTvName, mTvSent, mTvQx;
    /**
     * id is the post id from the intent, and replyid is the comment id taken from a reply_id URL.
     * ms is the text captured when sending, and the response callback reuses it.
     */
    private String id, ms, replyid;
    private RelativeLayout mRl;
    private EditText mEtSent;
    /**
     * Fetched lazily in opInput, so it stays null until the panel has been opened once; the cancel
     * and success paths check for that.
     */
    private InputMethodManager imm;
    protected String TAG = "TalkDetailActivity";
    /**
     * flag is 0 for a comment on the post and 1 for a reply to replyid. pinlun holds the count
     * parsed from a reply_count URL.
     */
    private int flag = 0,pinlun=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_detail);
        // getExtras() must be non-null with an "id" entry; the recommend_id branch below launches
        // this activity that way.
        id = getIntent().getExtras().getString("id");
        initView();
    }

    private void initView() {
        mImageShare = (ImageView) findViewById(R.id.img_fenxiang);
        mImageBack = (ImageView) findViewById(R.id.image_back);
        mWebView = (WebView) findViewById(R.id.web);
        mTvPinLun = (TextView) findViewById(R.id.tv_send);
        mTvFaBiao = (TextView) findViewById(R.id.tv_input);
        mTvName = (TextView) findViewById(R.id.tv_user_name);
        mRl = (RelativeLayout) findViewById(R.id.rl);
        mEtSent = (EditText) findViewById(R.id.et_sent);
        mTvSent = (TextView) findViewById(R.id.tv_fabu);
        mTvQx = (TextView) findViewById(R.id.tv_quxiao);
        setView();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// This runs after onCreate and again on every return, for example back from LoginActivity,
    	// so the page is reloaded with the current login's uid.
    	if (validateInternet()) {
            showProgressDialog(null);
            setSheQuData("http://app.example/json/shequ_detail.php?");
        }
    }

    private void setView() {
        mImageBack.setOnClickListener(this);
        mTvPinLun.setOnClickListener(this);
        mImageShare.setOnClickListener(this);
        mTvFaBiao.setOnClickListener(this);
        mTvSent.setOnClickListener(this);
        mTvQx.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                this.finish();
                break;
            case R.id.img_fenxiang:// 分享
                activityStart(ShareActivity.class, null);
                overridePendingTransition(R.anim.share_in, R.anim.share_null);
                break;
            case R.id.tv_input:
                flag = 0;
                opInput();
                break;
            case R.id.tv_send:
                // This asks the loaded page to scroll to its comments through a JavaScript
                // function that the page defines.
                mWebView.loadUrl("javascript:jump_new_comment()");
                break;
            case R.id.tv_fabu:
                // The text is read once here; doFaBu and its response both use this captured
                // value.
                ms = mEtSent.getText().toString();
                if (ms.length() > 0) {
                    doFaBu("http://app.example/json/shequ.php?");
                } else {
                    makeToast("评论不允许空！");
                }
                break;
            case R.id.tv_quxiao:
                // The keyboard is hidden only when the manager exists and a focused view has a
                // window token; the panel is hidden either way.
                if (imm != null) {
                    if (imm.isActive()) {
                        if (getCurrentFocus() != null) {
                            if (getCurrentFocus().getWindowToken() != null) {
                                imm.hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                    }
                }
                mRl.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the input panel with the username, focuses the field and toggles the keyboard on when
     * the user is logged in; otherwise it opens LoginActivity and leaves the panel hidden. Callers
     * set flag before calling.
     */
    private void opInput() {
        if (Constant.isLogin) {
            mRl.setVisibility(View.VISIBLE);
            mTvName.setText(Constant.mUser.getUsername());
            mEtSent.requestFocus();
            if (imm == null) {
                imm = (InputMethodManager) mEtSent.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            activityStart(LoginActivity.class, null);
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setSheQuData(String Url) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
                // Once loaded, the page is asked for its comment count; it answers by navigating
                // to a reply_count URL, which shouldOverrideUrlLoading catches.
                mWebView.loadUrl("javascript:get_comment_count_android()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("/vote")) {
                    if (!Constant.isLogin) {
                        activityStart(LoginActivity.class, null);
                    }
                } else if (url.contains("/reply_id")) {
                    // For example, "…/reply_id=42" splits into parts[1] = "42", which becomes the
                    // pid of the reply.
                    String[] parts = url.split("/reply_id=");
                    replyid = parts[1];
                    flag = 1;
                    opInput();
                } else if (url.contains("/recommend_id")) {
                    String[] parts = url.split("/recommend_id=");
                    Bundle bundle = new Bundle();
                    bundle.putString("id", parts[1]);
                    activityStart(TalkDetailActivity.class, bundle);
                }else if(url.contains("/reply_count")){
                    String[] parts = url.split("/reply_count=");
                    // For example, "…/reply_count=3" gives pinlun 3 and the label "3评论"; a count
                    // of 0 shows "暂无评论" instead.
                    pinlun=Integer.parseInt(parts[1]);
                    if(pinlun>0){
                    	mTvPinLun.setText(parts[1]+"评论");	
                    }else{
                    	mTvPinLun.setText("暂无评论");
                    }
                	
                }
                return true;
            }
        });
        // The body is form-style text with id and uid; a logged-out user sends an empty uid.
        if (Constant.isLogin) {
            mWebView.postUrl(Url, ("id=" + id + "&uid=" + Constant.mUser
                    .getUid()).getBytes());
        } else {
            mWebView.postUrl(Url, ("id=" + id + "&uid=").getBytes());
        }
    }

    // Escapes text placed inside a single-quoted JavaScript string literal of a javascript: URL;
    // the WebView percent-decodes that URL first, so % is sent as %25.
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first so the escapes added afterwards are not doubled again. For
        // example, "it's 50%" becomes "it\'s 50%25", which the page sees as it's 50% inside the
        // quotes.
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
    }

    private void doFaBu(String Url) {
        HashMap<String, String> map = new HashMap<String, String>();
        // flag decides the request: comment_add with the post id as pid, or comment_reply with
        // replyid as pid.
        if (flag == 0) {
            map.put("key", "comment_add");
            map.put("pid", id);
        }
        if (flag == 1) {
            map.put("key", "comment_reply");
            map.put("pid", replyid);
        }
        map.put("uid", Constant.mUser.getUid());
        map.put("contents", ms);
        map.put("city", Constant.CITY);
        Type type = new TypeToken<BaseResult<Comment>>() {
        }.getType();
        ShowVolleyRequestLog(TAG, "doFaBu()", Url, map.toString());
        PostJsonRequest<BaseResult<Comment>> request = new PostJsonRequest<BaseResult<Comment>>(
                Url, type, map,
                new Response.Listener<BaseResult<Comment>>() {

                    @Override
                    public void onResponse(BaseResult<Comment> response) {
                        // A result of "1" means success, and only then is the keyboard hidden, the
                        // page updated and the panel cleared. The server's message is toasted in
                        // both cases.
                        if (response.getResult().equals("1")) {
                            if (imm != null) {
                                if (imm.isActive()) {
                                    if (getCurrentFocus() != null) {
                                        if (getCurrentFocus().getWindowToken() != null) {
                                            imm.hideSoftInputFromWindow(
                                                    getCurrentFocus()
                                                            .getWindowToken(),
                                                    InputMethodManager.HIDE_NOT_ALWAYS);
                                        }
                                    }
                                }
                            }
                            if (flag == 0) {
                            	String commentId=response.getD().getComment().getId();
                            	String img=Constant.mUser.getImg();
                            	// An empty avatar is replaced by a relative image path that the
                            	// page resolves.
                            	if(img.length()>0){
                            	}else{
                            		img="images/nouser.png";
                            	}
                            	// The argument order is avatar, nickname, text, city, new comment
                            	// id and uid, each escaped for the quoted literal.
                            	String web="javascript:insert_first_comment('"+escapeJs(img)+"','"+escapeJs(Constant.mUser.getNikename())+"','"+escapeJs(ms)+"','"+escapeJs(Constant.CITY)+"','"+escapeJs(commentId)+"','"+escapeJs(Constant.mUser.getUid())+"')";
                            	mWebView.loadUrl(web);
                                
                            } else if (flag == 1) {
                            	// A reply passes the parent comment id, the nickname and the text.
                            	String web="javascript:insert_first_comment_reply('"+escapeJs(replyid)+"','"+escapeJs(Constant.mUser.getNikename())+"','"+escapeJs(ms)+"')";
                            	mWebView.loadUrl(web);
                            }
                            mEtSent.setText("");
                            mRl.setVisibility(View.GONE);
                        }
                        dismissProgressDialog();
                        makeToast(response.getMsg());
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ShowVolleyErrorLog(TAG, "doFaBu()", error.toString());
                        // Network errors are only logged; the panel and the typed text stay as
                        // they were, so the user can retry.
                        dismissProgressDialog();
                    }
                });
        VolleyUtil.addRequest(request);
    }
}
