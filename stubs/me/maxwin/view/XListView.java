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

	// stop refreshing
	public void a() {
		refreshing = false;
	}

	// stop loading more
	public void b() {
		loadingMore = false;
	}

	// pull-to-load on/off
	public void a(boolean enable) {
		pullLoadEnabled = enable;
	}

	// pull-to-refresh on/off
	public void b(boolean enable) {
		pullRefreshEnabled = enable;
	}
}
