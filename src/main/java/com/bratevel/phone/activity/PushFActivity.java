/*
 * Shows a magazine or book detail page for an id taken from the "id" extra or from an ACTION_VIEW
 * URI's id query parameter. A flag of 0, which is also the default, picks the magazine page, and
 * any other value picks the book page. The detail page is placed with replace and is never
 * tracked. Login, register, comment and more-article pages are stacked over it with
 * addHideFragment, which adds the new page, hides the previous top and appends it to itemFgs.
 * doBack pops that list, finishing when it is already empty, and calls refreshDetailFragment once
 * it empties. Each nested fragment forwards its navigation callbacks through a host field that the
 * factory methods set right after construction.
 */
package com.bratevel.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseFActivity;
import com.bratevel.phone.base.BratevelSdk;
import com.bratevel.phone.fragment.bookstore.ArticleMagFragement;
import com.bratevel.phone.fragment.bookstore.BookDetailFragement;
import com.bratevel.phone.fragment.bookstore.CommentFragment;
import com.bratevel.phone.fragment.bookstore.MagDetailFragement;
import com.bratevel.phone.fragment.person.LoginFragment;
import com.bratevel.phone.fragment.person.RegisterFragment;
import com.bratevel.phone.util.ConstantUtil;
import com.umeng.socialize.utils.Log;

import java.util.LinkedList;

public class PushFActivity extends BaseFActivity {
	private Activity act;
	private BookDetailFragement bookDetailFragment;
	private MagDetailFragement magDetailFragment;
	/**
	 * Stack of overlay fragments, with the last element on top; the detail fragment is never in
	 * it.
	 */
	public LinkedList<Fragment> itemFgs = new LinkedList<Fragment>();
	private String id;
	private int flag;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BitmapLoadUtil.needInit(getApplicationContext(), ConstantUtil.getImageFloder(), R.drawable.default_image);
		setContentView(R.layout.activity_push);
		act = this;
		Intent dataIntent = getIntent();
		flag = dataIntent.getIntExtra("flag", 0);
		id = dataIntent.getStringExtra("id");
		// The extra takes precedence, and the URI's id parameter is read only when the extra is
		// empty.
		if (TextUtils.isEmpty(id)) {
			String dataAction = dataIntent.getAction();
			if (Intent.ACTION_VIEW.equals(dataAction)) {
				Uri uri = dataIntent.getData();
				if (uri != null) {
					id = uri.getQueryParameter("id");
					Log.d("ww", "flag:::" + flag + "    id::" + id);
				}
			}
		}

		// For example, flag 1 builds a book page whose id is passed under "bookId", while flag 0
		// passes it under "magazineId".
		if (flag == 0) {
			addFragment(getMagDetailFragment(id));
		} else {
			addFragment(getBookDetailFragment(id));
		}
	}

	/**
	 * The container that every fragment transaction in this class targets.
	 */
	public int getLayoutId() {
		return R.id.at_push_content_ll;
	}

	/**
	 * Only fragments that are currently added are refreshed, by calling onHiddenChanged(false)
	 * directly; addHideFragment never hides the detail page.
	 */
	private void refreshDetailFragment() {
		if (null != magDetailFragment) {
			if (magDetailFragment.isAdded()) {
				magDetailFragment.onHiddenChanged(false);
			}

		}
		if (null != bookDetailFragment) {
			if (bookDetailFragment.isAdded()) {
				bookDetailFragment.onHiddenChanged(false);
			}

		}
	}

	/**
	 * Each call builds a new fragment and overwrites the field, so refreshDetailFragment only sees
	 * the latest one.
	 */
	private BookDetailFragement getBookDetailFragment(String bookId) {
		BookDetail f = new BookDetail();
		f.host = this;
		bookDetailFragment = f;
		Bundle args = new Bundle();
		args.putString("bookId", bookId);
		bookDetailFragment.setArguments(args);
		return bookDetailFragment;
	}

	private MagDetailFragement getMagDetailFragment(String magazineId) {
		MagDetail f = new MagDetail();
		f.host = this;
		magDetailFragment = f;
		Bundle args = new Bundle();
		args.putString("magazineId", magazineId);
		magDetailFragment.setArguments(args);
		return magDetailFragment;
	}
	
	protected Fragment getMoreArticleFragment(String magazineId){
		ArticleMag fragement = new ArticleMag();
		fragement.host = this;
			Bundle args = new Bundle();
			args.putString("magazineId", magazineId);
			fragement.setArguments(args);
			return fragement;
	}

	private CommentFragment getCommentFragment(String type, String id) {
		Comment commentFragment = new Comment();
		commentFragment.host = this;
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("id", id);
		commentFragment.setArguments(args);
		return commentFragment;
	}

	private LoginFragment getLoginFragment() {
		Login loginFragment = new Login();
		loginFragment.host = this;
		Bundle args = new Bundle();
		args.putBoolean("isFromePerson", false);
		loginFragment.setArguments(args);
		return loginFragment;
	}

	private RegisterFragment getRegisterFragment() {
		Register fragment = new Register();
		fragment.host = this;
		return fragment;
	}

	/**
	 * Returns true for every key, so keys other than back never reach the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			doBack();
		}
		return true;
	}

	public void addFragment(Fragment addFg) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(getLayoutId(), addFg);
		// Unlike commitAllowingStateLoss, commit throws if it is called after the activity's state
		// is saved.
		ft.commit();
	}

	public void addHideFragment(Fragment addFg) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(getLayoutId(), addFg);
		// The top is read before appending, so the page hidden is the previous top; with an empty
		// stack nothing is hidden, and the first overlay covers the still-visible detail page.
		Fragment hideFg = getCurrFragment();
		if (null != hideFg)
			ft.hide(hideFg);
		itemFgs.add(addFg);
		ft.commit();
	}

	public Fragment getCurrFragment() {
		Fragment currFg = null;
		if (!itemFgs.isEmpty()) {
			currFg = itemFgs.getLast();
		}
		return currFg;
	}

	/**
	 * Pops the top and returns the new top, so [Comment, Login] becomes [Comment] and returns
	 * Comment, while [Comment] becomes empty and returns null.
	 */
	public Fragment getShowFragment() {
		Fragment currFg = null;
		if (!itemFgs.isEmpty()) {
			itemFgs.removeLast();
			if (!itemFgs.isEmpty()) {
				currFg = itemFgs.getLast();
			}
		}
		return currFg;
	}

	public void doBack() {
		if (getItemFragmentCount() == 0) {
			finish();
		} else {
			// Java evaluates arguments left to right, so getCurrFragment returns the top before
			// getShowFragment removes it from the list.
			removeFragment(getCurrFragment(), getShowFragment());
		}
		// Checked again after the pop, so removing the last overlay refreshes the detail page
		// beneath it.
		if (getItemFragmentCount() == 0) {
			refreshDetailFragment();
		}
	}

	public void removeFragment(Fragment removeFg, Fragment showFg) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (null != removeFg)
			ft.remove(removeFg);
		if (null != showFg) {
			ft.show(showFg);
		}
		ft.commit();
		// Called directly because commit is executed later by the fragment manager, so the shown
		// page is notified at once.
		if (null != showFg)
			showFg.onHiddenChanged(false);
	}

	public int getItemFragmentCount() {
		return itemFgs.size();
	}

	public void finish() {
		if (!BratevelSdk.isAppStart) {
			openMainActivity();
		}
		super.finish();
	}

	private void openMainActivity() {
		Intent intent = new Intent(this, SdkMainActivity.class);
		// CLEAR_TOP removes any activities above an existing SdkMainActivity instead of stacking a
		// second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	// 子页面须为 public static 类（support-fragment 不接受匿名 Fragment），host 为所在页
	public static class BookDetail extends BookDetailFragement {
		PushFActivity host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void showLoginFragment() {
				host.addHideFragment(host.getLoginFragment());
			}

			@Override
			public void showCommentFragment(String bookId) {
				host.addHideFragment(host.getCommentFragment("book", bookId));
			}

			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class MagDetail extends MagDetailFragement {
		PushFActivity host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void showLoginFragment() {
				host.addHideFragment(host.getLoginFragment());
			}

			@Override
			public void showMoreArticleFragment(String magazineId) {
				host.addHideFragment(host.getMoreArticleFragment(magazineId));
			}

			@Override
			public void showCommentFragment(String magId) {
				host.addHideFragment(host.getCommentFragment("mag", magId));
			}

			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class ArticleMag extends ArticleMagFragement {
		PushFActivity host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class Comment extends CommentFragment {
		PushFActivity host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void showLoginFragment() {
				host.addHideFragment(host.getLoginFragment());
			}

			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class Login extends LoginFragment {
		PushFActivity host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void loginSuccess() {
				doBack();
			}

			@Override
			public void showRegisterFragment() {
				host.addHideFragment(host.getRegisterFragment());
			}

			@Override
			public void goBack() {
				// The superclass's own back handling runs before the stack is popped.
				super.goBack();
				doBack();
			}
	};

	public static class Register extends RegisterFragment {
		PushFActivity host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void registerSuccess() {
				// Pops twice, removing this page and the login page beneath it, so [Comment,
				// Login, Register] becomes [Comment].
				doBack();
				doBack();
			}

			@Override
			public void goBack() {
				doBack();
			}
	};
}
