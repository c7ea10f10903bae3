/*
 * Container fragment for the personal-center tab that builds every child page and wires its
 * callbacks back to itself. Each child is a public static subclass whose host field points back to
 * this fragment. Its callbacks ask the host either to install a page through addFragment or to
 * push one through addHideFragment. The login state from ConstantUtil.needLogin decides whether
 * the main page is the login page or the person page. curentFragment, personFragment and the two
 * detail-page fields remember the most recently created instances. That lets visibility changes be
 * forwarded to the detail pages and lets the container send a delayed "person_action" broadcast.
 */
package com.bratevel.phone.fragment.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseMainFragment;
import com.bratevel.phone.fragment.bookstore.ArticleMagFragement;
import com.bratevel.phone.fragment.bookstore.BookDetailFragement;
import com.bratevel.phone.fragment.bookstore.CommentFragment;
import com.bratevel.phone.fragment.bookstore.MagDetailFragement;
import com.bratevel.phone.util.ConstantUtil;

/**
 * 个人中心的父类
 * @ClassName: BasePersonFragment
 */
public class BasePersonFragment extends BaseMainFragment {
	
	/**
	 * Posts the delayed broadcast in notifivePerson. onDestroy clears every pending post on it.
	 */
	Handler handler = new Handler();
	/**
	 * Set only by the addFragment and addHideFragment overrides below, so it names the last page
	 * added, not necessarily the one now on screen.
	 */
	private Fragment curentFragment;
	/**
	 * Overwritten by each getPersonFragment call. While it stays null, notifivePerson sends
	 * nothing.
	 */
	private PersonFragment personFragment;
	private MagDetailFragement magDetailFragment;
	private BookDetailFragement bookDetailFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_base_person, null);

		// The main page is chosen by login state each time the view is created, and it is added
		// before the superclass call.
		addFragment(getMainFragment());
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			// Example: the user logs in from the tab's Login page, leaves the tab, then returns.
			// needLogin is now false and curentFragment is still a Login instance, so a fresh
			// person page is added. Any other case, including still being logged out, only
			// schedules the notification.
			if(!ConstantUtil.needLogin(act) && (curentFragment instanceof LoginFragment || curentFragment instanceof RegisterFragment)) {//从登录到个人中心
				addFragment(getPersonFragment());
			}else {
				notifivePerson();
			}
		}
		// Only the latest detail instances are tracked. Each one receives the change only while it
		// is still attached, so detached instances are skipped.
		if(magDetailFragment != null && magDetailFragment.isAdded()) {
			magDetailFragment.onHiddenChanged(hidden);
		}
		if(bookDetailFragment !=null&&bookDetailFragment.isAdded()) {
			bookDetailFragment.onHiddenChanged(hidden);
		}
	}
	
	@Override
	public int getLayoutId() {
		// This is a view id inside fragment_base_person, not a layout resource.
		return R.id.fr_person_content_rl;
	}

	@Override
	public void changeNight() {
	}

	@Override
	public Fragment getMainFragment() {
		// Returns a new instance on every call; nothing is reused.
		return ConstantUtil.needLogin(act)? getLoginFragment() : getPersonFragment();
	}
	
	@Override
	public void addFragment(Fragment addFg) {
		// Recorded before delegating, so onHiddenChanged can later tell whether a login or
		// register page was the last one added.
		curentFragment = addFg;
		super.addFragment(addFg);
	}

	@Override
	public void addHideFragment(Fragment addFg) {
		curentFragment = addFg;
		super.addHideFragment(addFg);
	}
	
	private Fragment getPersonFragment(){
		Person f = new Person();
		// host must be set before the page raises any callback, because every override
		// dereferences it.
		f.host = this;
		personFragment = f;
		return personFragment;
	}
	

	
	//逾期
	protected Fragment getOverdueFragment(String brandName, String brandId) {
		// setInitData hands the brand name and brand id to the overdue page.
		Overdue fragement = new Overdue();
		fragement.host = this;
		fragement.setInitData(brandName, brandId);
		return fragement;
	}

	//设置
	private SettingFragment getSettingFragment() {
		Setting fragment = new Setting();
		fragment.host = this;
		return fragment;
	}
	
	//关于我们
	protected Fragment getAboutUsFragment() {
		AboutUs fragment = new AboutUs();
		fragment.host = this;
		return fragment;
	}
	
	//showpingfenfragment
	private Fragment getPingfenFragment() {
		MarksUs fragment = new MarksUs();
		fragment.host = this;
		return fragment;
	}

	//显示登录界面
	private LoginFragment getLoginFragment() {
		Login loginFragment = new Login();
		loginFragment.host = this;
		Bundle bundle = new Bundle();
		// Every Login built here carries isFromePerson=true. This holds even when it is opened
		// from a detail or comment page.
		bundle.putBoolean("isFromePerson", true);
		loginFragment.setArguments(bundle);
		return loginFragment;
	}
	
	//注册
	private RegisterFragment getRegisterFragment() {
		Register fragment = new Register();
		fragment.host = this;
		return fragment;
	}
	
	
	//期刊详情
	private MagDetailFragement getMagDetailFragment(String magazineId) {
		MagDetail f = new MagDetail();
		f.host = this;
		// Replaces any earlier magazine-detail reference, so only the newest one gets hidden-state
		// forwarding.
		magDetailFragment = f;
		Bundle bundle = new Bundle();
		bundle.putString("magazineId", magazineId);
		magDetailFragment.setArguments(bundle);
		return magDetailFragment;
	}
	
	protected Fragment getMoreArticleFragment(String magazineId) {
		// Unlike the detail pages, this instance is not kept in a field.
		ArticleMag fragement = new ArticleMag();
		fragement.host = this;
		Bundle bundle = new Bundle();
		bundle.putString("magazineId", magazineId);
		fragement.setArguments(bundle);
		return fragement;
	}

	private BookDetailFragement getBookDetailFragment(String bookId) {
		BookDetail f = new BookDetail();
		f.host = this;
		bookDetailFragment = f;
		Bundle bundle = new Bundle();
		bundle.putString("bookId", bookId);
		bookDetailFragment.setArguments(bundle);
		return bookDetailFragment;
	}

	// 评论
	private CommentFragment getCommentFragment(String type, String id) {
		// Callers pass "mag" or "book" as the type, together with the matching magazine or book
		// id.
		Comment commentFragment = new Comment();
		commentFragment.host = this;
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("id", id);
		commentFragment.setArguments(bundle);
		return commentFragment;
	}
	
	@Override
	public void gotoMainFragment() {
		super.gotoMainFragment();
		// Runs after the superclass switches to the main page, so the person page can update once
		// it is shown.
		notifivePerson();
	}
	
	@Override
	public void keyDownBackToMain() {
		notifivePerson();
	}
	
	private void notifivePerson() {
		// Nothing is sent until a person page has been created and the base-class itemFgs list is
		// empty. The broadcast goes out 100 ms later through the handler.
		if(personFragment!=null && itemFgs.isEmpty()) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					getActivity().sendBroadcast(new Intent("person_action"));
				}
			}, 100);
			
		}
	}

	@Override
	public void onDestroy() {
		// Drops a notification still waiting in its 100 ms delay, so it cannot run after the
		// fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	// 子页面须为 public static 类（support-fragment 不接受匿名 Fragment），host 为所在页
	public static class Person extends PersonFragment {
		/**
		 * Set by the factory method right after construction.
		 */
		BasePersonFragment host;
			@Override
			public void showLoginFragment() {
				// This re-evaluates the login state, so it installs the login page only when
				// needLogin is true; otherwise it installs a new person page.
				host.addFragment(host.getMainFragment());
			}
			
			
			@Override
			public void outShowMagDetial(String magazineId) {
				host.addHideFragment(host.getMagDetailFragment(magazineId));
				
			}
			
			@Override
			public void outShowBookDetail(String bookId) {
				host.addHideFragment(host.getBookDetailFragment(bookId));
				
			}
			
			@Override
			public void showSettingFragment() {
				host.addHideFragment(host.getSettingFragment());
			}
			
			@Override
			public void outShowOverdueFragment(String brandName, String brandId) {
				host.addHideFragment(host.getOverdueFragment(brandName, brandId));
			}
	};

	public static class Overdue extends OverdueFragement {
		BasePersonFragment host;
		/**
		 * Every back action on these pages delegates to the container's doBack.
		 */
		void doBack() {
			host.doBack();
		}
			@Override
			public void showDetailFragment(String id) {
				host.addHideFragment(host.getMagDetailFragment(id));
			}

			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class Setting extends SettingFragment {
		BasePersonFragment host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void goBack() {
				doBack();
			}
			@Override
			public void openPingfenFragment() {
				host.addHideFragment(host.getPingfenFragment());
			}
			@Override
			public void openAboutUsFragment() {
				host.addHideFragment(host.getAboutUsFragment());
			}
	};

	public static class AboutUs extends AboutUsFragment {
		BasePersonFragment host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class MarksUs extends MarksUsFragment {
		BasePersonFragment host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class Login extends LoginFragment {
		BasePersonFragment host;
			@Override
			public void loginSuccess() {
				// After a successful login, getMainFragment now yields a new person page, which
				// replaces the login page as the main page.
				host.addFragment(host.getMainFragment());
			}

			@Override
			public void showRegisterFragment() {
				host.addHideFragment(host.getRegisterFragment());
			}

			@Override
			public void showSettingFragment() {
				host.addHideFragment(host.getSettingFragment());
			}
	};

	public static class Register extends RegisterFragment {
		BasePersonFragment host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void registerSuccess() {
				// Installs the main page again in the same way as after a login.
				host.addFragment(host.getMainFragment());
			}

			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class MagDetail extends MagDetailFragement {
		BasePersonFragment host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void goBack() {
				doBack();
			}

			@Override
			public void showLoginFragment() {
				// Login opened from a detail page is pushed on top of it rather than installed as
				// the main page.
				host.addHideFragment(host.getLoginFragment());
			}

			@Override
			public void showCommentFragment(String magId) {
				// Magazine comments use the "mag" type with the magazine id.
				host.addHideFragment(host.getCommentFragment("mag", magId));
			}

			@Override
			public void showMoreArticleFragment(String magazineId) {
				host.addHideFragment(host.getMoreArticleFragment(magazineId));
			}
	};

	public static class ArticleMag extends ArticleMagFragement {
		BasePersonFragment host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void goBack() {
				doBack();
			}
	};

	public static class BookDetail extends BookDetailFragement {
		BasePersonFragment host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void goBack() {
				doBack();
			}

			@Override
			public void showLoginFragment() {
				host.addHideFragment(host.getLoginFragment());
			}

			@Override
			public void showCommentFragment(String bookId) {
				// Book comments use the "book" type.
				host.addHideFragment(host.getCommentFragment("book", bookId));
			}
	};

	public static class Comment extends CommentFragment {
		BasePersonFragment host;
		void doBack() {
			host.doBack();
		}
			@Override
			public void goBack() {
				doBack();
			}

			@Override
			public void showLoginFragment() {
				host.addHideFragment(host.getLoginFragment());
			}
	};
}
