/*
 * Search box with a list under it that shows either saved search history or keyword suggestions.
 * With empty text, the list is loaded from the database and its rows get delete buttons. Typing
 * starts an async keyword-completion request, and its results replace the list without delete
 * buttons. Choosing a row or pressing confirm hides the keyboard, hides this layout and passes the
 * keyword to OnSearchListener. The adapter, the row holders and both loaders share the searches
 * list and the canDel flag.
 */
package cn.veldanor.video.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.veldanor.video.db.DBCommonHelp;
import cn.veldanor.video.lol.R;
import cn.veldanor.video.search.JSONCreator;
import cn.veldanor.video.search.RequestGetMessage;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Search;
import cn.veldanor.video.search.searches.SearchesKeywordComplete;
import cn.veldanor.video.search.searches.SearchesKeywordCompleteResult;
import cn.veldanor.video.search.task.BaseGetAsyncTask;

import java.util.ArrayList;

public class SearchLinearLayout extends LinearLayout
{
	private EditText et_search_edit;
	private ImageView iv_search_confim;
	private ListView lv_searches_remind;
	private BaseGetAsyncTask keySearchesTask;
	private OnSearchListener onSearchListener;

	/**
	 * Rows read searches and canDel when they are bound. getItem returns the position itself, not
	 * a Search.
	 */
	BaseAdapter mSearchesHistoryAdapter = new BaseAdapter()
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh = null;
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = View.inflate( getContext(), R.layout.box_searches_item, null );
				vh.tv_key = (TextView) convertView.findViewById( R.id.tv_key );
				vh.iv_delete = (ImageView) convertView.findViewById( R.id.iv_delete );
				vh.initOnClick();
				convertView.setTag( vh );
			} else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			// The delete button appears only while the list shows database history.
			if (canDel)
				vh.iv_delete.setVisibility( View.VISIBLE );
			else
				vh.iv_delete.setVisibility( View.GONE );

			// The position is refreshed on every bind, so a recycled row's delete button acts on
			// the entry that row now shows.
			vh.position = position;

			Search search = searches.get( position );
			vh.tv_key.setText( search.getKey() );
			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public int getCount()
		{
			return searches.size();
		}
	};

	private AdapterView.OnItemClickListener mSearchItemOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The keyword comes from the clicked entry, and the layout is hidden before the
			// listener runs.
			String key = searches.get( position ).getKey();
			hideSearchView();
			if (SearchLinearLayout.this.onSearchListener != null)
			{
				SearchLinearLayout.this.onSearchListener.onSearch( key );
			}
		}
	};

	private class ViewHolder
	{
		TextView tv_key;
		ImageView iv_delete;
		int position;

		void initOnClick()
		{
			iv_delete.setOnClickListener( new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Deletes the entry from the database and from the in-memory list, then
					// redraws the rows.
					Search search = searches.get( position );
					DBCommonHelp.delete( search );
					searches.remove( search );
					mSearchesHistoryAdapter.notifyDataSetChanged();
				}
			} );
		}
	}

	BaseGetAsyncTask.CallBack mSeachesKeywordCallBack = new BaseGetAsyncTask.CallBack()
	{
		@Override
		public void onResult(JSONCreator result)
		{
			// Null results and ErrorException results leave the list as it was.
			if (result == null || result instanceof ErrorException)
			{
				return;
			}
			SearchesKeywordCompleteResult r = (SearchesKeywordCompleteResult) result;
			ArrayList<String> rs = r.getR();
			// Suggestions replace the whole list, and canDel is set false because these rows come
			// from the request, not the database.
			searches.clear();
			for (String s : rs)
			{
				Search search = new Search();
				search.setKey( s );
				searches.add( search );
			}

			canDel = false;
			mSearchesHistoryAdapter.notifyDataSetChanged();
		}

		@Override
		public JSONCreator onCreate()
		{
			// Gives the task a new SearchesKeywordCompleteResult, which is the type onResult casts
			// back to.
			return new SearchesKeywordCompleteResult();
		}
	};

	public SearchLinearLayout(Context context)
	{
		this( context, null );
	}

	public SearchLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		View.inflate( context, R.layout.box_search_edit_layout, this );
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consuming every touch keeps touches from reaching views behind this layout.
		return true;
	}

	private void initView()
	{
		iv_search_confim = (ImageView) findViewById( R.id.iv_search_confim );
		et_search_edit = (EditText) findViewById( R.id.et_search_edit );
		et_search_edit.addTextChangedListener( mySearchesTextWatcher );
		lv_searches_remind = (ListView) findViewById( R.id.lv_searches_remind );
		iv_search_confim.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String key = et_search_edit.getText().toString();
				// An empty keyword shows an error on the field, and the layout neither searches
				// nor hides.
				if (TextUtils.isEmpty( key ))
				{
					et_search_edit.setError( "关键字不能为空" );
				} else
				{
					hideSearchView();
					if (SearchLinearLayout.this.onSearchListener != null)
					{
						SearchLinearLayout.this.onSearchListener.onSearch( key );
					}
				}
			}
		} );
		et_search_edit.setSelectAllOnFocus( true );
		View view = new View( getContext() );
		view.setVisibility( View.GONE );
		lv_searches_remind.addFooterView( view );
		lv_searches_remind.setAdapter( mSearchesHistoryAdapter );
		lv_searches_remind.setOnItemClickListener( mSearchItemOnItemClickListener );
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged( changedView, visibility );
		// Showing the layout again with an empty field reloads history, so the list matches the
		// database as it is now.
		if (visibility == View.VISIBLE && et_search_edit.getText().length() == 0)
		{
			refreshSearchList();
		}
	}

	private void hideSearchView()
	{
		// The keyboard is closed using the field's window token, and focus is cleared, before the
		// layout is hidden.
		InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( et_search_edit.getWindowToken(), 0 );
		et_search_edit.clearFocus();
		setVisibility( View.GONE );
	}

	private void refreshSearchList()
	{
		// Replaces the list object with the database copy. Holders and callbacks reach it through
		// this field, so they follow the new list.
		searches = DBCommonHelp.getSearches();
		mSearchesHistoryAdapter.notifyDataSetChanged();
		canDel = true;
	}

	/**
	 * Shared by the adapter, the holders and both loaders. It starts empty until the first
	 * refresh.
	 */
	private ArrayList<Search> searches = new ArrayList<>();
	private TextWatcher mySearchesTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Clearing the field goes back to history, while any other text requests suggestions.
			if (s.length() == 0)
			{
				refreshSearchList();
			} else
			{
				// Cancels the request started for earlier text before starting one for the current
				// text.
				if (keySearchesTask != null)
				{
					keySearchesTask.cancel( true );
				}
				keySearchesTask = new BaseGetAsyncTask( mSeachesKeywordCallBack );
				SearchesKeywordComplete message = new SearchesKeywordComplete();
				message.setNoextra( 1 );
				message.setKeyword( s.toString() );
				keySearchesTask.execute( new RequestGetMessage[] { message } );
			}
		}
	};

	public interface OnSearchListener
	{
		public void onSearch(String key);
	}

	public void setOnSearchOnlickLis(OnSearchListener onSearchListener)
	{
		this.onSearchListener = onSearchListener;
	}

	/**
	 * True while the list shows database history. Suggestion results set it false, and
	 * refreshSearchList sets it true again.
	 */
	private boolean canDel = true;
}
