// Stand-in for the XListView pull-to-refresh list: a plain ListView that only keeps its pull flags.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class XListView extends ListView {
	private boolean refreshing;
	private boolean loadingMore;
	private boolean pullLoadEnabled;
	private boolean pullRefreshEnabled;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void stopRefresh() {
		refreshing = false;
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
	}
}
