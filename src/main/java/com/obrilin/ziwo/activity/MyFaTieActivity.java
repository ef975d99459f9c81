/*
 * Lists the current user's forum posts in a SwipeMenuListView inside a PullToRefreshLayout,
 * loading them in pages through a GET request whose position parameter is the number of items
 * already held. The first load runs from intView behind a progress dialog, and pull-up calls
 * getMyForumData again with loadMore true. Each row has a swipe delete item that posts a del
 * request and, on success, removes the row locally. The list field is shared by the adapter, the
 * paging offset, the delete handler and row clicks, which open TalkDetailActivity with the post
 * id.
 */
package com.obrilin.ziwo.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.adpater.TalkAdapter;
import com.obrilin.ziwo.model.Constant;
import com.obrilin.ziwo.net.GetJsonRequest;
import com.obrilin.ziwo.net.PostJsonRequest;
import com.obrilin.ziwo.net.VolleyUtil;
import com.obrilin.ziwo.net.result.BaseResult;
import com.obrilin.ziwo.net.result.Forum;
import com.obrilin.ziwo.net.result.ForumItem;
import com.obrilin.ziwo.refresh.PullToRefreshLayout;
import com.obrilin.ziwo.refresh.PullToRefreshLayout.OnPullListener;
import com.obrilin.ziwo.swipemenu.SwipeMenu;
import com.obrilin.ziwo.swipemenu.SwipeMenuCreator;
import com.obrilin.ziwo.swipemenu.SwipeMenuItem;
import com.obrilin.ziwo.swipemenu.SwipeMenuListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MyFaTieActivity extends BaseActivity implements OnClickListener ,OnItemClickListener
{
	private String TAG = "MyFaTieActivity";
	private ImageView mImageBack;
	private PullToRefreshLayout mRefreshLayout;
	private SwipeMenuListView mRefreshList;
	private TalkAdapter mAdapter;
	/**
	 * The single backing store: its size is the offset for the next page, and adapter positions
	 * index straight into it.
	 */
	private ArrayList<ForumItem> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fa_tie);
		intView();
	}
	
	private void intView()
	{
		mImageBack = (ImageView) findViewById(R.id.image_back);
		mImageBack.setOnClickListener(this);
		
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// Only pull-up is used; the onRefresh handler below does nothing.
		mRefreshLayout.setPullDownEnable(false);
		mRefreshLayout.setOnPullListener(new RefreshListener());
		mRefreshList = (SwipeMenuListView) mRefreshLayout.getPullableView();
		
		list = new ArrayList<ForumItem>();
		mAdapter = new TalkAdapter(this,list);
		mRefreshList.setAdapter(mAdapter);
		mRefreshList.setOnItemClickListener(this);
		
		// When offline, nothing loads and no dialog is shown.
		if (validateInternet())
		{
			showProgressDialog(null);
			// loadMore is false, so the response ends the pull state with refreshFinish instead of
			// loadmoreFinish.
			getMyForumData("http://app.example/json/shequ.php?", "", false);
		}
		
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// A red background 120dp wide, converted to pixels by dp2px.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(dp2px(120));
				deleteItem.setIcon(R.drawable.ic_dele);
				menu.addMenuItem(deleteItem);
			}
		};
		mRefreshList.setMenuCreator(creator);
		mRefreshList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// position is the row index into list, and index is the menu item index; 0, the
				// only item added by the creator, is delete.
				ForumItem item = list.get(position);
				switch (index)
				{
				case 0:
					if (validateInternet())
					{
						showProgressDialog("删除中...");
						deleteMessage("http://app.example/json/shequ.php?", item.getId(), position);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	class RefreshListener implements OnPullListener
	{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
		{

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
		{
			if (validateInternet())
			{
				getMyForumData("http://app.example/json/shequ.php?", "", true);
			} else
			{
				// Offline, the pull-up state is ended at once with the same code 0 used after a
				// normal response, so the loading indicator does not stay up.
				mRefreshLayout.loadmoreFinish(0);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Bundle bundle = new Bundle();
		// The post id is passed under the "id" key for TalkDetailActivity.
		bundle.putString("id", list.get(position).getId());
		activityStart(TalkDetailActivity.class, bundle);
	}
	
	private void getMyForumData(String url, String req, final boolean loadMore)
	{
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// The offset is the number of rows already held, so with 15 rows loaded the request
		// carries position=15.
		builder.appendQueryParameter("position", list.size() + "");
		// Requires a logged-in user in Constant.mUser, because getUid is called on it.
		builder.appendQueryParameter("uid", Constant.mUser.getUid());
		Type type = new TypeToken<BaseResult<Forum>>()
		{
		}.getType();
		ShowVolleyRequestLog(TAG, "getMyForumData()", builder.toString(), req);
		GetJsonRequest<BaseResult<Forum>> request = new GetJsonRequest<BaseResult<Forum>>(Request.Method.GET, builder.toString(), type, req, new Listener<BaseResult<Forum>>()
		{
			@Override
			public void onResponse(BaseResult<Forum> result)
			{
				if (result.getResult().equals("1"))
				{
					// A non-empty page is appended and the adapter refreshed; an empty page with
					// rows already shown only toasts; an empty first page hides the whole refresh
					// layout.
					if (result.getD().getList() != null && result.getD().getList().size() > 0)
					{
						mRefreshLayout.setVisibility(View.VISIBLE);
						list.addAll(result.getD().getList());
						mAdapter.refresh(list);
					} else if (list.size() > 0)
					{
						makeToast("没有更多了！");
					} else
					{
						mRefreshLayout.setVisibility(View.GONE);
					}
				} else
				{
					makeToast(result.getMsg());
				}
				// Ends whichever pull state this request started: code 0 after any response, or 1
				// in the error listener below.
				if (loadMore)
				{
					mRefreshLayout.loadmoreFinish(0);
				} else
				{
					mRefreshLayout.refreshFinish(0);
				}
				dismissProgressDialog();
			}
		}, new ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ShowVolleyErrorLog(TAG, "getMyForumData()", error.toString());
				if (loadMore)
				{
					mRefreshLayout.loadmoreFinish(1);
				} else
				{
					mRefreshLayout.refreshFinish(1);
				}
				dismissProgressDialog();
			}
		});
		VolleyUtil.addRequest(request);
	}
	
	private void deleteMessage(String url, String id, final int pos)
	{
		// The request carries the user's uid, the post id and the action key "del".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.mUser.getUid());
		map.put("id", id);
		map.put("key", "del");
		Type type = new TypeToken<BaseResult>()
		{
		}.getType();
		ShowVolleyRequestLog(TAG, "deleteMessage()", url, map.toString());
		PostJsonRequest<BaseResult> request = new PostJsonRequest<BaseResult>(url, type, map, new Listener<BaseResult>()
		{
			@Override
			public void onResponse(BaseResult result)
			{
				if (result.getResult().equals("1"))
				{
					// Removes by the row position captured when the swipe item was tapped, then
					// refreshes the adapter from the same list.
					list.remove(pos);
					mAdapter.refresh(list);
				} else
				{
					makeToast(result.getMsg());
				}
				// Ends a pending pull-up state whether or not the delete succeeded, and the error
				// path does the same.
				mRefreshLayout.loadmoreFinish(0);
				dismissProgressDialog();
			}
		}, new ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ShowVolleyErrorLog(TAG, "deleteMessage", error.toString());
				mRefreshLayout.loadmoreFinish(0);
				dismissProgressDialog();
			}
		});
		VolleyUtil.addRequest(request);
	}
	
	private int dp2px(int dp)
	{
		// applyDimension multiplies dp by the screen density and the cast truncates, so 120dp at
		// density 2.0 gives 240 px and 3dp at 1.5 gives 4 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
