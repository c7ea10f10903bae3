/*
 * Shows the reading history stored in the local database as a list, one row per book with cover,
 * name and chapter. The history list is read once through DBHandlerDao in onCreate, handed to a
 * HistoryAdapter in onViewCreated, and read again from the database after each row is deleted. The
 * host activity must implement IActivityControl: the back icon pops this screen, and tapping a row
 * pushes a BookDetailFragment carrying that row's book id and name.
 */
package com.bratevel.nlcreader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.HistoryBean;
import com.bratevel.nlcreader.db.DBHandlerDao;

import java.util.List;

public class MyHistoryFragment extends Fragment implements View.OnClickListener {

	private ImageView backIv, infoIv;
	private TextView titleTv;
	private ListView mListview;

	private HistoryAdapter adapter;

	private IActivityControl callback;
	private DBHandlerDao dbDao;
	/**
	 * Filled in onCreate, which runs before onViewCreated hands it to the adapter; after a
	 * deletion the adapter gets a freshly read list, so this field keeps the list from creation.
	 */
	private List<HistoryBean> mHistorylist;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the root's layout attributes are not resolved against the
		// container; the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_myhistory, null);
		backIv = (ImageView) view.findViewById(R.id.common_head_btn_left);
		infoIv = (ImageView) view.findViewById(R.id.common_head_btn_right);
		titleTv = (TextView) view.findViewById(R.id.common_head_title);
		mListview = (ListView) view.findViewById(R.id.history_listview);

		backIv.setOnClickListener(this);
		// The right header icon has no role on this screen, so it is hidden and gets no listener.
		infoIv.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		titleTv.setText("历史记录");
		adapter = new HistoryAdapter();
		adapter.setData(mHistorylist);
		mListview.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host activity does not implement
		// IActivityControl; both back navigation and row clicks depend on this callback.
		callback = (IActivityControl) this.getActivity();

		dbDao = DBHandlerDao.getInstance(getActivity());
		mHistorylist = dbDao.getHistorylist();
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener, so no other view reaches this
		// method.
		if (v == backIv) {
			callback.pop();
		}
	}

	class HistoryAdapter extends AbstractAdapter<HistoryBean> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			// A row is inflated and its child views are looked up only when no recycled view is
			// offered; the holder is stored as the view's tag so recycled rows skip the lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.history_item, null);
				holder.mNameTv=(TextView)convertView.findViewById(R.id.item_book_name);
				holder.mChapterTv=(TextView)convertView.findViewById(R.id.item_book_chapters);
				holder.mProgressTv=(TextView) convertView.findViewById(R.id.item_book_progress);
				holder.mIcon = (ImageView)convertView.findViewById(R.id.item_book_cover);
				holder.mDeleteIv = (ImageView)convertView.findViewById(R.id.item_book_delete);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final HistoryBean bean = (HistoryBean) getItem(position);
			holder.mNameTv.setText(bean.book_name);
			AFinalUtil.display(holder.mIcon, bean.cover);
			holder.mChapterTv.setText(bean.chapter);
			Log.i("msg", bean.chapter+"-");
			holder.mProgressTv.setText("已观看到"+bean.progress);
			// The progress text is set, but the view is then hidden, so each row shows only the
			// name, cover and chapter.
			holder.mProgressTv.setVisibility(View.GONE);

			// Listeners are set again on every bind so that a recycled row acts on the bean it
			// currently shows, not the one it was first built for.
			holder.mDeleteIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// deleteHistory returns the number of affected rows; only when it is above
					// zero is the whole list read again and passed to the adapter, so a delete
					// that removes nothing leaves the list as shown.
					if(dbDao.deleteHistory(bean.book_id)>0){
						adapter.setData(dbDao.getHistorylist());
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BookDetailFragment fragment = new BookDetailFragment();
					Bundle bundle = new Bundle();
					// BookDetailFragment receives its book through the keys bookId and title; the
					// favourites list uses the same keys.
					bundle.putString("bookId", bean.book_id);
					bundle.putString("title", bean.book_name);
					fragment.setArguments(bundle);
					callback.push(fragment);
				}
			});

			return convertView;
		}
	}

	class ViewHolder{
		TextView mNameTv;
		TextView mChapterTv;
		TextView mProgressTv;
		ImageView mIcon;
		ImageView mDeleteIv;
	}
}
