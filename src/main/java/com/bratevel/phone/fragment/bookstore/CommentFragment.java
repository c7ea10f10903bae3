/*
 * Lists the comments for one book or magazine and lets a logged-in user post a new one. The
 * arguments "type" and "id" are read before the views are built. Type "mag" loads magazine
 * comments and any other value loads book comments, while posting passes type through unchanged.
 * Loading and posting each run in their own AsyncTask, which is cancelled before being replaced
 * and when the view is destroyed. A successful post clears the input and reloads the list. Posting
 * without a stored user id shows a dialog that leads to the subclass's login screen.
 */
package com.bratevel.phone.fragment.bookstore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFragment;
import com.bratevel.phone.bean.CommentBean;
import com.bratevel.phone.bean.CommentSubBean;
import com.bratevel.phone.bean.InfoEntryBean;
import com.bratevel.phone.manger.LoadDataManager;
import com.bratevel.phone.util.PreferencesUtil;
import com.bratevel.phone.util.PublicDialogUtil;
import com.bratevel.phone.util.ToastUtil;

import java.util.List;

public abstract class CommentFragment extends BaseFragment implements View.OnClickListener {
	private ImageView titleLeftIv;
	private TextView titleMiddleTv;
	private CommentAdapter adapter;
	private String itemId;
	private EditText editText;
	private Button ensureBtn;
	private TextView noCountTv;
	private TextView countTv;
	/**
	 * Posting and loading use separate task fields, so cancelling one does not affect the other.
	 */
	private AsyncTask<Void, Void, CommentBean> loadCommentTask;
	private LoadDataManager dataManager;
	private AsyncTask<Void, Void, InfoEntryBean> commentTask;
	private ListView commentLv;
	private PublicDialogUtil dialogUtil;
	/**
	 * The exact value "mag" selects magazine comment loading; it must be non-null when the load
	 * runs.
	 */
	private String type;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_comment,null);
		return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
    protected void initDataBeforeView() {
	    super.initDataBeforeView();
	    Bundle bundle = getArguments();
	    type = bundle.getString("type");
	    itemId = bundle.getString("id");
		dialogUtil = new PublicDialogUtil(getActivity());
	    dataManager=LoadDataManager.getInstance(act);
    }

	@Override
    protected void initRootView() {
	    super.initRootView();
	    titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
	    titleMiddleTv = (TextView) findViewById(R.id.title_middle_tv);
	    titleMiddleTv.setText(R.string.allcomment);
	    editText = (EditText) findViewById(R.id.fr_comment_et);
	    ensureBtn = (Button) findViewById(R.id.fr_comment_btn);
	    noCountTv = (TextView) findViewById(R.id.fr_comment_nocount_tv);
	    countTv = (TextView) findViewById(R.id.fr_comment_count_tv);
	    commentLv = (ListView) findViewById(R.id.fr_comment_lv);
	    adapter = new CommentAdapter();
	    commentLv.setAdapter(adapter);
	    titleLeftIv.setOnClickListener(this);
	    ensureBtn.setOnClickListener(this);
    }

	@Override
    protected void loadDataAfterView() {
	    super.loadDataAfterView();
	    loadCommentTask(itemId);
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_iv) {
			goBack();
		} else if (id == R.id.fr_comment_btn) {
			String content = editText.getText().toString();
			// Only fully empty input is rejected; whitespace-only text passes this check and is
			// posted.
			if (TextUtils.isEmpty(content)) {
				ToastUtil.show(act, R.string.please_enter_content);
			}else{
				doCommentTask(content);
			}
		}
	}

	public abstract void goBack();

	public abstract void showLoginFragment();
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both tasks are cancelled so their results are not applied after the views are gone.
		cancelCommentTask();
		cancelLoadCommentTask();
	}
	private void cancelCommentTask() {
		if (commentTask != null) {
			commentTask.cancel(true);
			// Clearing the field makes a repeated cancel a no-op.
			commentTask = null;
		}
	}
	
	private void showLoginDialog() {
		dialogUtil.showDialog(getString(R.string.please_login_sdk),new PublicDialogUtil.OkClick() {
				@Override
				public void okClick() {
					showLoginFragment();
				}
			});
	}
	private void doCommentTask(final String content) {
		// A null or empty stored user id means the user is not logged in, so no request is sent.
		final String userId = PreferencesUtil.getUserId(act);
		if (TextUtils.isEmpty(userId)) {
			showLoginDialog();
			return;
		}
		cancelCommentTask();
		commentTask = new AsyncTask<Void, Void, InfoEntryBean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The button is disabled while posting so it cannot be submitted twice; it is
				// re-enabled in both onCancelled and onPostExecute.
				ensureBtn.setClickable(false);
				showLoadProgress();
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				ensureBtn.setClickable(true);
				hideLoadProgress();
			}
			
			@Override
			protected InfoEntryBean doInBackground(Void... params) {
				// Sends the user, item and type, together with fixed values for the remaining
				// arguments.
				return dataManager.addComment(userId, itemId, type, 1, content, null);
			}
			
			@Override
			protected void onPostExecute(InfoEntryBean result) {
				super.onPostExecute(result);
				// Progress and the button are restored before the cancelled check, so the UI
				// resets on either path.
				hideLoadProgress();
				ensureBtn.setClickable(true);
				if (isCancelled()) {
					return;
				}
				// A null result shows nothing; status 1 clears the input and reloads the list; any
				// other status shows the server's error text.
				if (result != null) {
					if (result.status == 1) {
						editText.setText("");
						ToastUtil.show(act, R.string.comment_success);
						loadCommentTask(itemId);
					} else {
						ToastUtil.show(act, result.error);
					}
				}
			}
		};
		commentTask.execute();
	}
	private void cancelLoadCommentTask() {
		if (loadCommentTask != null) {
			loadCommentTask.cancel(true);
			loadCommentTask = null;
		}
	}

	private void loadCommentTask(final String id) {
		cancelLoadCommentTask();
		loadCommentTask = new AsyncTask<Void, Void, CommentBean>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadProgress();
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				hideLoadProgress();
			}
			
			@Override
			protected CommentBean doInBackground(Void... params) {
				// Magazine and book comments come from different data manager calls.
				CommentBean commentBean = type.equals("mag") ? dataManager.getCommentBean(id)
						: dataManager.getBookCommentBean(id);
				return commentBean;
			}
			
			@Override
			protected void onPostExecute(CommentBean result) {
				super.onPostExecute(result);
				hideLoadProgress();
				if (isCancelled()) {
					return;
				}
				if (result != null) {
					if (result.status == 1) {
						// The count is shown as a number followed by a fixed label, so 3 comments
						// display "3评论".
						int size = result.sbs.size();
						if (size > 0) {
							noCountTv.setVisibility(View.INVISIBLE);
							countTv.setVisibility(View.VISIBLE);
							countTv.setText(size + "评论");
							adapter.setData(result.sbs);
						}else{
							noCountTv.setVisibility(View.VISIBLE);
							countTv.setVisibility(View.GONE);
						}
					}else{
						noCountTv.setVisibility(View.VISIBLE);
						countTv.setVisibility(View.GONE);
					}
				}
			}
		};
		loadCommentTask.execute();
	}
	
	
	/**
	 * Holds the list passed to setData and redraws on each call; item ids are always 0.
	 */
	private class CommentAdapter extends BaseAdapter {
		List<CommentSubBean> beans;

		@Override
		public int getCount() {
			return beans == null ? 0 : beans.size();
		}

		public void setData(List<CommentSubBean> sbs) {
			beans = sbs;
			notifyDataSetChanged();
		}

		@Override
		public CommentSubBean getItem(int position) {
			// Called only for positions below getCount, which is 0 while beans is null.
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HodlerView hodlerView = null;
			if (convertView == null) {
				hodlerView = new HodlerView();
				// The row layout is inflated only when there is no recycled view; a recycled row
				// reuses the holder stored in its tag.
				convertView = inflater.inflate(R.layout.item_comment, null);
				hodlerView.readerTv = (TextView) convertView.findViewById(R.id.fr_comment_reader_tv);
				hodlerView.contentTv = (TextView) convertView.findViewById(R.id.fr_comment_content_tv);
				convertView.setTag(hodlerView);
			} else {
				hodlerView = (HodlerView) convertView.getTag();
			}
			CommentSubBean item = getItem(position);
			// The reader line is the user name, two spaces, then the comment date.
			hodlerView.readerTv.setText(item.user+ "  "+item.commentDate);
			hodlerView.contentTv.setText(item.content);
			return convertView;
		}

		class HodlerView {
			TextView readerTv;
			TextView contentTv;
		}
	}
}
