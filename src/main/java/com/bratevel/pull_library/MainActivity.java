/*
 * Sets up three scrolling views under a pull-to-refresh container: a grid whose adapter has its
 * footer enabled, a list, and a RecyclerView with fifty fixed rows. Tapping a grid cell removes it
 * at once, and a custom LayoutTransition rotates and scales cells as they enter, leave or shift.
 * Tapping a list row runs animHideShowView, which shrinks the row to nothing and removes its item
 * only when the animation ends. A refresh waits 2500 ms on the main-thread handler before
 * reporting completion.
 */
package com.bratevel.pull_library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratevel.pull.view.FootAdapter;
import com.bratevel.pull.view.MyLoadMoreGridView;
import com.bratevel.pull.view.MyLoadMoreListView;
import com.bratevel.pull.view.MyRecyclerView;
import com.bratevel.pull.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	MyLoadMoreGridView gridview;
	MyLoadMoreListView listview;
	MyRecyclerView recyclerview;
	PullToRefreshView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		gridview = (MyLoadMoreGridView) findViewById(R.id.gridview);
		listview = (MyLoadMoreListView) findViewById(R.id.listview);
		recyclerview = (MyRecyclerView) findViewById(R.id.recyclerview);

		Log.e("msg", "recyclerview" + recyclerview);
		// Declared final so the click listeners below can call removeItem on this adapter and on
		// adapter1.
		final MyAdapater adapter = new MyAdapater(this);
		adapter.setFooterViewEnable(true);
		gridview.setAdapter(adapter);
		final MyAdapater1 adapter1 = new MyAdapater1(this);
		listview.setAdapter(adapter1);
		MyAdapter radapter = new MyAdapter();
		recyclerview.setAdapter(radapter);
		view = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		view.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Only the refresh state is completed; none of the three adapters' data
						// changes.
						view.onRefreshComplete();
					}
				}, 2500);
			}

			@Override
			public void onLoadMore(String nextUrl) {
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
					}
				}, 2500);
			}
		});
		// Called once right after the listener is registered, before any load-more request.
		view.onLoadMoreComplete("==>?");

		// The grid's add, remove and shift animations come from this transition;
		// createCustomAnimations replaces its four animators.
		LayoutTransition transitioner = new LayoutTransition();
		gridview.setLayoutTransition(transitioner);
		createCustomAnimations(transitioner);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// removeItem notifies the adapter, so the grid drops the child at once and the
				// layout transition animates the change.
				adapter.removeItem(position);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// Passes the row's current measured height, false to collapse it, and a 300 ms
				// duration.
				animHideShowView(adapter1, position, view, view.getMeasuredHeight(), false, 300);
			}
		});
	}

	/**
	 * Animates the height of v over ainmTime ms, growing when show is true and shrinking when
	 * false, then removes the item that sat at position. A measureHeight of 0 makes it read v's
	 * measured height instead. Example: with heightMeasure 120 and interpolatedTime 0.25, a
	 * collapse sets the height to 120 - 30 = 90, an expand to 30.
	 */
	public static void animHideShowView(final MyAdapater1 adapter, final int position, final View v, final int measureHeight, final boolean show, int ainmTime) {
		final int heightMeasure = measureHeight == 0 ? v.getMeasuredHeight() : measureHeight;
		final String item = adapter.getItem(position);
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The last frame sets visibility instead of height, so a collapsed row takes no
				// space whatever height the previous frame left.
				if (interpolatedTime == 1) {
					v.setVisibility(show ? View.VISIBLE : View.GONE);
				} else {
					v.getLayoutParams().height = show ? (int) (heightMeasure * interpolatedTime) : heightMeasure - (int) (heightMeasure * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The item was captured at click time and is looked up again here. It is only
				// removed once the collapse ends, so the row stays in the list while it shrinks.
				int index = adapter.items.indexOf(item);
				// indexOf gives -1 when no equal string is left, and then nothing is removed.
				if (index >= 0) {
					adapter.removeItem(index);
				}
			}
		});
		anim.setDuration(ainmTime);
		v.startAnimation(anim);
	}

	/**
	 * Builds four animators and installs them on the transition. The two changing animators run on
	 * cells that shift to make room or close a gap, and LayoutTransition needs them to carry left,
	 * top, right and bottom holders. Each is created with a target given here, and the transition
	 * points it at the actual cell for each run, which the end listeners read back through
	 * getTarget.
	 */
	private void createCustomAnimations(LayoutTransition transition) {
		// Changing while Adding
		PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofInt("left", 0, 1);
		PropertyValuesHolder pvhTop = PropertyValuesHolder.ofInt("top", 0, 1);
		PropertyValuesHolder pvhRight = PropertyValuesHolder.ofInt("right", 0, 1);
		PropertyValuesHolder pvhBottom = PropertyValuesHolder.ofInt("bottom", 0, 1);
		// Scale runs 1, 0, 1, so a shifting cell shrinks to nothing halfway and regrows at its new
		// place.
		PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f, 1f);
		PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f, 1f);
		// Indices 0 and 1 are LayoutTransition's CHANGE_APPEARING and CHANGE_DISAPPEARING slots,
		// so each changing animator keeps that slot's duration.
		final ObjectAnimator customChangingAppearingAnim = ObjectAnimator.ofPropertyValuesHolder(this, pvhLeft, pvhTop, pvhRight, pvhBottom, pvhScaleX, pvhScaleY).setDuration(transition.getDuration(0));
		customChangingAppearingAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				// Restores full scale so a cell whose animation was cut short is not left shrunk.
				view.setScaleX(1f);
				view.setScaleY(1f);
			}
		});

		// Changing while Removing
		Keyframe kf0 = Keyframe.ofFloat(0, 0);
		// Rotation reaches 360 just before the end and jumps to 0 at the end; both look the same,
		// so the cell spins once and finishes unrotated.
		Keyframe kf1 = Keyframe.ofFloat(.9999f, 360f);
		Keyframe kf2 = Keyframe.ofFloat(1f, 0f);
		PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe("rotation", kf0, kf1, kf2);
		final ObjectAnimator customChangingDisappearingAnim = ObjectAnimator.ofPropertyValuesHolder(this, pvhLeft, pvhTop, pvhRight, pvhBottom, pvhRotation).setDuration(transition.getDuration(1));
		customChangingDisappearingAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotation(0f);
			}
		});

		// Adding
		ObjectAnimator customAppearingAnim = ObjectAnimator.ofFloat(null, "rotationY", 90f, 0f).setDuration(transition.getDuration(LayoutTransition.APPEARING));
		customAppearingAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				view.setRotationY(0f);
			}
		});

		// Removing
		ObjectAnimator customDisappearingAnim = ObjectAnimator.ofFloat(null, "rotationX", 0f, 90f).setDuration(transition.getDuration(LayoutTransition.DISAPPEARING));
		customDisappearingAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator anim) {
				View view = (View) ((ObjectAnimator) anim).getTarget();
				// Resets rotationX so the view is not left tipped if it is shown again.
				view.setRotationX(0f);
			}
		});

		transition.setAnimator(LayoutTransition.APPEARING, customAppearingAnim);
		transition.setAnimator(LayoutTransition.DISAPPEARING, customDisappearingAnim);
		transition.setAnimator(LayoutTransition.CHANGE_APPEARING, customChangingAppearingAnim);
		transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, customChangingDisappearingAnim);

	}

	/**
	 * Grid adapter built on FootAdapter; its constructor fills the list with "0" through "19".
	 */
	class MyAdapater extends FootAdapter {

		private List<String> items = new ArrayList<String>();

		public MyAdapater(Context mContext) {
			super(mContext);
			makeData();
		}

		public void removeItem(int position) {
			items.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public int getColumns() {
			return 3;
		}

		@Override
		public int getItemSize() {
			return items.size();
		}

		/**
		 * Always leaves "0" through "19": size is set to 30 and the check turns it to 0.
		 */
		public void resetData() {
			items.clear();
			int size = 30;
			if (size == 30) {
				size = 0;
			}
			for (int i = size; i < size + 20; i++) {
				items.add(i + "");
			}
			notifyDataSetChanged();
		}

		public void makeData() {
			// Empty list: size 30, turned to 0, adds "0" to "19". With 20 items: size 20, adds
			// "20" to "39".
			int size = items.size() == 0 ? 30 : items.size();
			if (size == 30) {
				size = 0;
			}
			for (int i = size; i < size + 20; i++) {
				items.add(i + "");
			}
			notifyDataSetChanged();
			Log.e("msg", "get..." + getCount());
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent, boolean isReuse) {
			ViewHodler holder;
			if (isReuse) {
				holder = (ViewHodler) convertView.getTag();
				holder.mailLl.setVisibility(View.VISIBLE);
			} else {
				holder = new ViewHodler();
				convertView = getLayoutInflater().inflate(R.layout.test, null);
				holder.mailLl = (View) convertView.findViewById(R.id.test_ll);
				holder.test = (TextView) convertView.findViewById(R.id.test_tv);
				convertView.setTag(holder);
			}
			holder.test.setText("This is " + getItem(position));
			return convertView;
		}

		@Override
		public View clearView(View convertView) {
			View v = convertView.findViewById(R.id.test_ll);
			if (v != null) {
				v.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * List adapter whose items field animHideShowView reads directly to find an item again after
	 * the collapse.
	 */
	class MyAdapater1 extends BaseAdapter {

		private List<String> items = new ArrayList<String>();

		public MyAdapater1(Context mContext) {
			makeData();
		}

		public void removeItem(int position) {
			items.remove(position);
			notifyDataSetChanged();
		}

		public void resetData() {
			items.clear();
			int size = 10;
			if (size == 10) {
				size = 0;
			}
			for (int i = size; i < size + 10; i++) {
				items.add(i + "");
			}
			notifyDataSetChanged();
		}

		public void makeData() {
			// The first call, from the constructor, takes size 50, turns it to 0 and adds "0"
			// through "49".
			int size = items.size() == 0 ? 50 : items.size();
			if (size == 50) {
				size = 0;
			}
			for (int i = size; i < size + 50; i++) {
				items.add(i + "");
			}
			notifyDataSetChanged();
			Log.e("msg", "get..." + getCount());
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler holder;
			// A recycled row may come back from animHideShowView hidden and with a shrunk height,
			// so visibility and WRAP_CONTENT height are restored before reuse.
			if (convertView != null) {
				holder = (ViewHodler) convertView.getTag();
				convertView.setVisibility(View.VISIBLE);
				convertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				holder = new ViewHodler();
				// The root of simple_list_item_1 is a TextView, so the row itself serves as
				// holder.test.
				convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
				holder.test = (TextView) convertView;
				convertView.setTag(holder);
			}
			holder.test.setText("This is " + getItem(position));
			return convertView;
		}

	}

	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		/**
		 * Filled once by the instance initializer with "This is 0 item" through "This is 49 item"
		 * and never reassigned, so getItemCount always returns 50.
		 */
		private String[] mDataset;
		{
			mDataset = getDatas();
		}

		private String[] getDatas() {
			String[] str = new String[50];
			for (int i = 0; i < str.length; i++) {
				str[i] = "This is " + i + " item";
			}
			return str;
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView mTextView;

			public ViewHolder(View itemView) {
				super(itemView);
				mTextView = (TextView) itemView;
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// Inflated without a parent; ViewHolder casts this root TextView to mTextView.
			View view = View.inflate(viewGroup.getContext(), android.R.layout.simple_list_item_1, null);
			ViewHolder holder = new ViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, int i) {
			viewHolder.mTextView.setText(mDataset[i]);
		}

		@Override
		public int getItemCount() {
			return mDataset.length;
		}
	}

	/**
	 * Shared by both adapters: the grid adapter sets mailLl and test, the list adapter only test.
	 */
	class ViewHodler {
		View mailLl;
		TextView test;
		ProgressBar pbar;
	}

	/**
	 * Built on the main thread with the activity, so runnables posted to it run there and may
	 * update views.
	 */
	private Handler myHandler = new Handler();

	@Override
	protected void onPause() {
		super.onPause();
	}
}
