/*
 * Shows the books stored in the local database as a grid of cover images, three to a list row, and
 * lets the user open a book or pick books to delete. onCreate loads the book list and sets
 * isDownloading when any book has status 1; the view callbacks wire the header buttons and show a
 * dot image when that flag is set. The inner adapter maps each list row to three consecutive
 * indices of beanList and keeps the selected book ids in mStatusLs. The edit button turns on
 * selection mode at the first tap and asks to confirm deletion at the second; confirming cancels
 * the download tasks of each chosen book, deletes its database row and audio folder, then reloads
 * the list. The hosting activity must implement IActivityControl, which receives push, pop and
 * openDrawer.
 */
package com.bratevel.nlcreader.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.base.AbstractAdapter;
import com.bratevel.nlcreader.base.IActivityControl;
import com.bratevel.nlcreader.bean.DownloadBean;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.db.DBHandlerDao;
import com.bratevel.nlcreader.download.FileDownManager;
import com.bratevel.nlcreader.handler.FileHandler;

import java.util.ArrayList;
import java.util.List;

public class BookShelfFragment extends Fragment implements View.OnClickListener{

	private ShelfListAdapter mShelfListAdapter;
	private DBHandlerDao dbDao;
	private ArrayList<DownloadBean> beanList;
	/**
	 * Set by casting the host activity in onCreate, so a host that does not implement
	 * IActivityControl fails there with a ClassCastException.
	 */
	private IActivityControl callback;
	private ListView mListView;
	private TextView mFinishTv;
	private ImageView mHomeIv,mPersonIv,mEditIv,mDownloadIv,point;
	FileHandler fileHandler;
	/**
	 * Becomes true in onCreate if any book has status 1, and is cleared only by a tap on the
	 * download button; it decides whether the dot image is shown.
	 */
	private boolean isDownloading;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileHandler=new FileHandler();
		mShelfListAdapter=new ShelfListAdapter();
		callback=(IActivityControl) getActivity();
		dbDao=DBHandlerDao.getInstance(getActivity());
		// The cast requires getBookList to return an ArrayList. The adapter reads this field
		// directly instead of its own data reference, so this field and the adapter data must
		// always point to the same list.
		beanList=(ArrayList<DownloadBean>) dbDao.getBookList();
		// One book with status 1 is enough to set the flag; the loop does not stop early, but the
		// result is the same.
		for (DownloadBean bean : beanList) {
			if (bean.status==1) {
				isDownloading = true;
			}
		}
		Log.i("test", "onCreate invoke");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.i("test", "setUserVisibleHint invoke");
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Needs onCreateView to have run already, because point is assigned there.
		if (isDownloading) {
			point.setVisibility(View.VISIBLE);
		}else {
			point.setVisibility(View.GONE);
		}
		Log.i("test", "onHiddenChanged invoke");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		Log.i("test", "onCreateView invoke");
		View view=inflater.inflate(R.layout.fragment_bookshelf, null);
		mListView=(ListView) view.findViewById(R.id.bookshlef_listview);
		mFinishTv=(TextView) view.findViewById(R.id.common_head_tv);
		mHomeIv=(ImageView) view.findViewById(R.id.common_head_btn_left);
		mPersonIv=(ImageView) view.findViewById(R.id.common_head_btn_right);
		mEditIv=(ImageView) view.findViewById(R.id.common_head_edit);
		mDownloadIv = (ImageView) view.findViewById(R.id.common_head_download);
		point=(ImageView) view.findViewById(R.id.common_head_download_point);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is attached first; setData then calls notifyDataSetChanged so the list draws
		// the loaded books.
		mListView.setAdapter(mShelfListAdapter);
		mShelfListAdapter.setData(beanList);
		mFinishTv.setOnClickListener(this);
		mHomeIv.setOnClickListener(this);
		mEditIv.setOnClickListener(this);
		mDownloadIv.setOnClickListener(this);
		mPersonIv.setOnClickListener(this);
		if (isDownloading) {
			point.setVisibility(View.VISIBLE);
		}else {
			point.setVisibility(View.GONE);
		}
		Log.i("test", "onViewCreated invoke");
	}
	
	class ShelfListAdapter extends AbstractAdapter<DownloadBean>{
		
		private boolean isEditable=false;
		/**
		 * Holds the bookId of each book selected in edit mode; setEditable empties it, so turning
		 * edit mode on or off drops any selection.
		 */
		private List<String> mStatusLs=new ArrayList<String>();
		/**
		 * size is the book count and lines the row count; getView compares book indices against
		 * size.
		 */
		private int size,lines;

		public List<String> getmStatusLs() {
			return mStatusLs;
		}
		
		public int getSize() {
			return size;
		}

		public boolean isEditable() {
			return isEditable;
		}

		public void setEditable(boolean isEditable) {
			this.isEditable = isEditable;
			// mShelfListAdapter is this same adapter instance, so this call refreshes the list for
			// the new mode.
			mShelfListAdapter.notifyDataSetChanged();
			mStatusLs.clear();
		}
		
		@Override
		public void setData(List<DownloadBean> data) {
			// size is set here as well as in getCount, so the bounds checks in getView match the
			// new list even before the next getCount call.
			size=data.size();
			dataSetReference=data;
			notifyDataSetChanged();
		}
		
		// Each row shows three books
		@Override
		public int getCount() {
			if (dataSetReference == null) {
				return 0;
			} else {
				// Rounds up to whole rows: 7 books give 7%3 = 1, so 7/3 + 1 = 3 rows; 6 books give
				// 2 rows; an empty list gives 0.
				size=dataSetReference.size();
				int yushu=size%3;
				lines=yushu==0?size/3:(size/3)+1;
				return lines;
			}
		}
		
		@Override
		public View getView(final int pos, View contentView, ViewGroup viewGroup) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row view is first inflated.
			if (contentView==null) {
				 holder=new ViewHolder();
				 contentView=LayoutInflater.from(getActivity()).inflate(R.layout.item_shelf, null);
					holder.book1=(ImageView) contentView.findViewById(R.id.item_shelf_imageview01);
					holder.book2=(ImageView) contentView.findViewById(R.id.item_shelf_imageview02);
					holder.book3=(ImageView) contentView.findViewById(R.id.item_shelf_imageview03);
					holder.cb01=(ImageView) contentView.findViewById(R.id.item_shelf_check01);
					holder.cb02=(ImageView) contentView.findViewById(R.id.item_shelf_check02);
					holder.cb03=(ImageView) contentView.findViewById(R.id.item_shelf_check03);
					contentView.setTag(holder);
			} else {
				holder=(ViewHolder) contentView.getTag();
			}
			// Index of the first book in this row; row position 2 covers books 6, 7 and 8.
			final int row=pos*3;
			final ViewHolder capturedHolder=holder;
			// Checkbox visibility is set for all three slots first; the slot checks below then
			// hide the checkbox of any empty slot.
			if (isEditable) {
				holder.cb01.setVisibility(View.VISIBLE);
				holder.cb02.setVisibility(View.VISIBLE);
				holder.cb03.setVisibility(View.VISIBLE);
			}else {
				holder.cb01.setVisibility(View.GONE);
				holder.cb02.setVisibility(View.GONE);
				holder.cb03.setVisibility(View.GONE);
			}
			// A slot is filled only when its index is below size. With 7 books, row 2 shows book 6
			// in slot one, and slots two and three become INVISIBLE, which keeps their space so
			// the filled cover stays in its column.
			if (row<size) {
				holder.book1.setVisibility(View.VISIBLE);
				AFinalUtil.display(holder.book1,beanList.get(row).bookPic);
				// A slot shows the checked image only in edit mode and when its bookId is in the
				// selection list.
				if (mStatusLs.contains(beanList.get(row).bookId)&&isEditable) {
					holder.cb01.setImageResource(R.drawable.ic_shelf_checked);
				}else {
					holder.cb01.setImageResource(R.drawable.ic_shelf_unchecked);
				}
			}else {
				holder.book1.setVisibility(View.INVISIBLE);
				holder.cb01.setVisibility(View.GONE);
			}
				if (row+1<size) {
					holder.book2.setVisibility(View.VISIBLE);
					AFinalUtil.display(holder.book2,beanList.get(row+1).bookPic);
					if (mStatusLs.contains(beanList.get(row+1).bookId)&&isEditable) {
						holder.cb02.setImageResource(R.drawable.ic_shelf_checked);
					}else {
						holder.cb02.setImageResource(R.drawable.ic_shelf_unchecked);
					}
				}else {
					holder.book2.setVisibility(View.INVISIBLE);
					holder.cb02.setVisibility(View.GONE);
				}
			if (row+2<size) {
				holder.book3.setVisibility(View.VISIBLE);
				AFinalUtil.display(holder.book3,beanList.get(row+2).bookPic);
				if (mStatusLs.contains(beanList.get(row+2).bookId)&&isEditable) {
					holder.cb03.setImageResource(R.drawable.ic_shelf_checked);
				}else {
					holder.cb03.setImageResource(R.drawable.ic_shelf_unchecked);
				}
			}else {
				holder.book3.setVisibility(View.INVISIBLE);
				holder.cb03.setVisibility(View.GONE);
			}
			// Listeners are set again at each bind so they capture this row's index;
			// capturedHolder lets a tap change the checkbox image at once without refreshing the
			// whole list.
			holder.book1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isEditable) {
						if (mStatusLs.contains(beanList.get(row).bookId)) {
							capturedHolder.cb01.setImageResource(R.drawable.ic_shelf_unchecked);
							mStatusLs.remove(beanList.get(row).bookId);
						}else {
							capturedHolder.cb01.setImageResource(R.drawable.ic_shelf_checked);
							mStatusLs.add(beanList.get(row).bookId);
						}
					}else {
						// Outside edit mode a tap opens the book: an AudioListFragment receives
						// bookId and bookName as arguments and is pushed through the host
						// activity.
						AudioListFragment audio=new AudioListFragment();
						Bundle bundle=new Bundle();
						bundle.putString("bookId", beanList.get(row).bookId);
						bundle.putString("bookName", beanList.get(row).bookName);
						audio.setArguments(bundle);
						callback.push(audio);
					}
				}
			});
			// Same toggle or open logic as the first slot, for the book at row+1.
			holder.book2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isEditable) {
						if (mStatusLs.contains(beanList.get(row+1).bookId)) {
							capturedHolder.cb02.setImageResource(R.drawable.ic_shelf_unchecked);
							mStatusLs.remove(beanList.get(row+1).bookId);
						}else {
							capturedHolder.cb02.setImageResource(R.drawable.ic_shelf_checked);
							mStatusLs.add(beanList.get(row+1).bookId);
						}					}else {
						AudioListFragment audio=new AudioListFragment();
						Bundle bundle=new Bundle();
						bundle.putString("bookId", beanList.get(row+1).bookId);
						bundle.putString("bookName", beanList.get(row+1).bookName);
						audio.setArguments(bundle);
						callback.push(audio);
					}
				}
			});
			// Same toggle or open logic as the first slot, for the book at row+2.
			holder.book3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isEditable) {
						if (mStatusLs.contains(beanList.get(row+2).bookId)) {
							capturedHolder.cb03.setImageResource(R.drawable.ic_shelf_unchecked);
							mStatusLs.remove(beanList.get(row+2).bookId);
						}else {
							capturedHolder.cb03.setImageResource(R.drawable.ic_shelf_checked);
							mStatusLs.add(beanList.get(row+2).bookId);
						}					}else {
							AudioListFragment audio=new AudioListFragment();
							Bundle bundle=new Bundle();
							bundle.putString("bookId", beanList.get(row+2).bookId);
							bundle.putString("bookName", beanList.get(row+2).bookName);
							audio.setArguments(bundle);
							callback.push(audio);
						}
				}
			});
			return contentView;
		}
		
	}
	static class ViewHolder{
		ImageView book1,book2,book3,cb01,cb02,cb03;
	}
	
	public void edit(View view) {
	}

	@Override
	public void onClick(View view) {
		// Each check compares against a different header view, so a click runs at most one branch.
		if (view==mHomeIv) {
			callback.pop();
		}
		if (view==mFinishTv) {
			finishStatus();
		}
		if (view==mEditIv) {
			// A second tap while in edit mode asks to confirm deletion of the selected books; the
			// first tap enters edit mode and swaps the edit icon for a delete icon.
			if (mShelfListAdapter.isEditable()) {
					showHintDialog();
				}else {
					mShelfListAdapter.setEditable(true);
					mFinishTv.setVisibility(View.VISIBLE);
					mHomeIv.setVisibility(View.GONE);
					mEditIv.setImageResource(R.drawable.ic_delete_white);
				}
			
		}
		if (view==mDownloadIv) {
			// Clears the flag so the dot is hidden the next time onHiddenChanged runs.
			isDownloading=false;
			MyDownloadFragment fragment=new MyDownloadFragment();
			callback.push(fragment);
		}
		if (view==mPersonIv) {
			callback.openDrawer();
		}
		
	}
	
	/**
	 * Restores the header to its normal state and leaves edit mode; setEditable also empties the
	 * selection.
	 */
	private void finishStatus() {
		mFinishTv.setVisibility(View.GONE);
		mHomeIv.setVisibility(View.VISIBLE);
		mEditIv.setImageResource(R.drawable.ic_edit);
		mShelfListAdapter.setEditable(false);
		mShelfListAdapter.notifyDataSetChanged();
	}

	void showHintDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("您确定要删除所选图书吗？");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                    	FileDownManager downMangaer=FileDownManager.getInstance();
                    	// With no books selected the loop does nothing, and the dialog only takes
                    	// the list out of edit mode.
                    	for (String bookId : mShelfListAdapter.getmStatusLs()) {
							// For each audio entry that this lookup returns for the book, the task
							// is cancelled and then taken off the download manager's task list.
							List<DownloadBean> audios=dbDao.getAudioListDowningByBookId(bookId);
							for (DownloadBean bean : audios) {
								downMangaer.cancelTask(bean.audioId);
								downMangaer.removeListTask(bean.audioId);
							}
							// The database rows are deleted before the book's audio folder on
							// disk.
							DBHandlerDao.getInstance(getActivity()).deleteBook(bookId);
							fileHandler.delete(ConstantUtil.getAudioBookFilePath(bookId));
						}
                    	// Must come after the loop, because setEditable clears the selection list
                    	// the loop reads from.
                    	mShelfListAdapter.setEditable(false);
                    	finishStatus();
						// Reloads from the database so the field and the adapter again share one
						// list without the deleted books.
						beanList = (ArrayList<DownloadBean>) dbDao.getBookList();
                    	mShelfListAdapter.setData(beanList);
                    }

                });
        // Cancelling does nothing, so edit mode and the current selection stay as they were.
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                    }
                });
        builder.show();
    }

	@Deprecated
	void showEditDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage("您确定要删除所选图书吗？");
		// The support library Fragment's getLayoutInflater(Bundle) supplies the inflater for the
		// dialog body; on confirm the typed text is shown in a short toast.
		View view=getLayoutInflater(getArguments()).inflate(R.layout.item_search, null);
		final EditText mEt=(EditText) view.findViewById(R.id.editText1);
		builder.setView(view);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Toast.makeText(getActivity(), mEt.getText().toString(), Toast.LENGTH_SHORT).show();
					}

				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		builder.show();
	}
}
