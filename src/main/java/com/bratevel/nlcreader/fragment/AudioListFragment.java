/*
 * Shows the downloaded audio entries of one book and lets the user delete them. onCreate reads the
 * book id and name from the fragment arguments, loads that book's entries from the local database
 * into mData and gives the list to the adapter before any view exists. onCreateView binds the list
 * and header, and onViewCreated wires the back arrow to the host activity's pop. A delete removes
 * the database row, then the file, then the entry from mData, and refreshes the list.
 */
package com.bratevel.nlcreader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.DownloadBean;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.handler.FileHandler;
import com.bratevel.nlcreader.handler.ResultHandler;

import java.io.File;
import java.util.List;

public class AudioListFragment extends Fragment {
	private ListView mListview;
	private AudioAdapter adapter;
	private IActivityControl callback;
	private List<DownloadBean> mData;
	private ImageView mLeftBtn;// 图片为返回图片
	private TextView mTitleTv;
	
	DBHandlerDao dbDao;
	FileHandler fHandler;
	ResultHandler resultHandler;
	String bookId;
	String bookName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement IActivityControl, or this cast throws
		// ClassCastException.
		callback = (IActivityControl) getActivity();
		adapter = new AudioAdapter();
		dbDao = DBHandlerDao.getInstance(getActivity());
		fHandler=new FileHandler();
		resultHandler=new ResultHandler();
		// Arguments must have been set before the fragment is added; without them bundle is null
		// and the next line throws.
		Bundle bundle = getArguments();
		bookId = bundle.getString("bookId");
		bookName=bundle.getString("bookName");
		// The list is read once per onCreate, so a view rebuilt later reuses the same mData.
		mData = dbDao.getAudioListByBookId(bookId);
		adapter.setData(mData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means the row's layout params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_audio, null);
		mListview = (ListView) view.findViewById(R.id.audio_listview);
		mListview.setAdapter(adapter);
		mTitleTv = (TextView) view.findViewById(R.id.common_head_title);
		mLeftBtn = (ImageView) view.findViewById(R.id.common_head_btn_left);
		View mRightBtn = view.findViewById(R.id.common_head_btn_right);
		mRightBtn.setVisibility(View.GONE);// 不需要的按钮，均隐藏处理
		mTitleTv.setText(bookName);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.pop();
			}
		});
	}

	class AudioAdapter extends AbstractAdapter<DownloadBean> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row caches its child views in a ViewHolder tag, and a
			// reused row fetches that tag instead of calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_audio, null);
				holder.mChapterTv = (TextView) convertView
						.findViewById(R.id.audio_chapter_tv);
				holder.mTitleTv = (TextView) convertView
						.findViewById(R.id.audio_title_tv);
				holder.mDeleteIv = (ImageView) convertView
						.findViewById(R.id.audio_delete_iv);
				holder.mTimeTv=(TextView) convertView.findViewById(R.id.audio_time_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listener below can capture the entry this row shows.
			final DownloadBean bean = (DownloadBean) getItem(position);
			holder.mChapterTv.setText(bean.chapter);
			// The empty-string branch matters because a recycled row would otherwise keep the
			// previous entry's time.
			if(bean.totalTime!=null){
				holder.mTimeTv.setText(bean.totalTime);
			}else{
				holder.mTimeTv.setText("");
			}
			// The listener is set on every call because a recycled row may now show a different
			// entry.
			holder.mDeleteIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//删除数据库中的记录
					dbDao.deleteAudio(bean.audioId);
					int status=bean.status;
					// bean.path must be non-null, or the File constructor throws.
					File file=new File(bean.path);
					String path=file.getPath();
					//删除下载的文件
					fHandler.delete(path);
					// Removing from mData and notifying makes the row vanish without reloading
					// from the database.
					mData.remove(bean);
					adapter.notifyDataSetChanged();
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
          
					
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView mChapterTv, mTitleTv,mTimeTv;
		ImageView mDeleteIv;
	}
}
