/*
 * Bookshelf tab container that stacks child pages (home, folder, offline folder contents, local
 * search) in one area of its layout, using the BaseMainFragment helpers addFragment,
 * addHideFragment, removeFragment and showMainFragment. Each child page is a public static
 * subclass that holds a host reference back to this fragment. Its navigation callbacks call the
 * host to build and push the next page or to go back. The host keeps the last home, offline-folder
 * and search pages it created so it can pass hidden-state changes on to them.
 */
package com.bratevel.phone.fragment.bookself;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseMainFragment;

/**
 * @description：书库页，主要为了处理内部的切换
 */
@SuppressLint("InflateParams")
public class BaseBookSelfFragment extends BaseMainFragment {

	/**
	 * Created lazily by getMainFragment and reused after that.
	 */
	private HomeFragment bookSelfFragment;
	private OfflineInFolerFragment offFolderFragment;
	private SearchLocalFragment searLocalFragment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored in the inherited rootView before the home page is added and before the call is
		// delegated to the superclass onCreateView for the returned view.
		rootView = inflater.inflate(R.layout.fragment_base_booksefl, null);
		addFragment(getMainFragment());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void changeNight() {

	}

	@Override
	public int getLayoutId() {
		// Returns a view id from the inflated layout, not a layout resource.
		return R.id.fr_bookself_content_rl;
	}

	/**
	 * 返回主Fragment
	 */
	@Override
	public Fragment getMainFragment() {
		// Builds the home page once and sets its host, so later calls return the same instance
		// that onHiddenChanged forwards to.
		if (bookSelfFragment == null) {
			bookSelfFragment = new HomeFragment();
			bookSelfFragment.host = this;
		} 
		return bookSelfFragment;
	}

	// 子页面须为 public static 类（support-fragment 不接受匿名 Fragment），host 为所在的书架页
	public static class HomeFragment extends BookselfHomeFragment {
				/**
				 * Must be set before any callback runs; only the host's factory methods set it.
				 */
				BaseBookSelfFragment host;
				@Override
				public void showFolderFragment() {
					// Lets the parent class run its own handling first, then pushes a new folder
					// page onto the host.
					super.showFolderFragment();
					host.addHideFragment(host.getFolderFragment());
				}

				@Override
				public void showSearchFragment(String key) {
					// Does not call super; the host pushes a new search page built for the key.
					host.addHideFragment(host.getSearchLocalFragment(key));
				}
	}

	/**
	 * 展示文件夹的Fragment
	 */
	public FolderFragment getFolderFragment() {
		// Returns a new folder page on each call, and the host keeps no field for it, so
		// onHiddenChanged never forwards to a folder page.
		Folder fragment = new Folder();
		fragment.host = this;
		return fragment;
	}

	public static class Folder extends FolderFragment {
			BaseBookSelfFragment host;

			@Override
			public void goBack() {
				host.doBack();
			}

			@Override
			public void showSearchFragment(String key) {
				host.addHideFragment(host.getSearchLocalFragment(key));
			}

			@Override
			public void showOfflineInFolder(String title, int folderId, int order) {
				host.addHideFragment(host.getOfflineInFolerFragment(title, folderId, order));
			}
	}

	/**
	 * 搜索
	 */
	public SearchLocalFragment getSearchLocalFragment(String key) {
		// Each call builds a fresh search page and replaces the stored one, so only the latest
		// search page gets hidden-state changes.
		Search search = new Search();
		search.host = this;
		searLocalFragment = search;
		Bundle bundle = new Bundle();
		// The search key reaches the page in its arguments Bundle under "key".
		bundle.putString("key", key);
		searLocalFragment.setArguments(bundle);
		return searLocalFragment;
	}

	/**
	 * 离线文件夹内部
	 */
	public OfflineInFolerFragment getOfflineInFolerFragment(String folderName,
			int folderId, int rank) {
		InFolder inFolder = new InFolder();
		inFolder.host = this;
		offFolderFragment = inFolder;
		Bundle bundle = new Bundle();
		// The folder order passed in as rank is stored with folderId and title in the arguments,
		// under the key "rank".
		bundle.putInt("folderId", folderId);
		bundle.putString("title", folderName);
		bundle.putInt("rank", rank);
		offFolderFragment.setArguments(bundle);
		return offFolderFragment;
	}

	public static class Search extends SearchLocalFragment {
		BaseBookSelfFragment host;
		@Override
		public void goBack() {
			host.doBack();
		}
	}

	public static class InFolder extends OfflineInFolerFragment {
		BaseBookSelfFragment host;
		@Override
		public void showSearchFragment(String key) {
			host.addHideFragment(host.getSearchLocalFragment(key));
		}
		@Override
		public void goBack() {
			host.doBack();
		}
	}

	@Override
	public void doBack() {
		// With only one child page left, returns to the main page; otherwise removes the current
		// page and passes on the page that the base class reports should be shown.
		if (getItemFragmentCount() == 1) {
			showMainFragment();
		} else {
			removeFragment(getCurrFragment(), getShowFragment());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Forwards only to stored pages that are still attached; isAdded skips pages that were
		// removed or never added.
		if (bookSelfFragment != null && bookSelfFragment.isAdded()) {
			bookSelfFragment.onHiddenChanged(hidden);
		}
		if (offFolderFragment != null && offFolderFragment.isAdded()) {
			offFolderFragment.onHiddenChanged(hidden);
		}
		if (searLocalFragment != null && searLocalFragment.isAdded()) {
			searLocalFragment.onHiddenChanged(hidden);
		}
	}
}
