/*
 * Hosts a stack of bookstore pages inside one container: the store home page goes in first, and
 * each later page comes from a factory method that packs any inputs into an arguments Bundle and
 * sets the page's host back-reference. Each nested page subclass turns its navigation callbacks
 * into host calls: addHideFragment opens a page and doBack leaves one. currentFragment tracks the
 * newest page so that onHiddenChanged can unwind login and register pages once login is no longer
 * needed. It then forwards the hidden change to the detail, home and search pages it still holds.
 */
package com.bratevel.phone.fragment.bookstore;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.base.BaseMainFragment;
import com.bratevel.phone.fragment.person.LoginFragment;
import com.bratevel.phone.fragment.person.RegisterFragment;
import com.bratevel.phone.util.ConstantUtil;

@SuppressLint({"InflateParams", "Recycle"})
public class BaseBookStoreFragment extends BaseMainFragment {

    // Built once by getMainFragment and reused, so every call returns the same home page instance.
    private Fragment storeHomeFragment;
    // These three fields each hold only the instance most recently built by their factory. An
    // earlier instance still on the stack no longer receives the forwarded onHiddenChanged.
    private MagDetailFragement magDetailFragment;
    private BookDetailFragement bookDetailFragment;
    private SearchFragement searchFragement;
    // Newest page pushed through addFragment or addHideFragment. Login and Register reset it from
    // getCurrFragment after going back, and onHiddenChanged reads and clears it.
    private Fragment currentFragment;

    public BaseBookStoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned before super.onCreateView, whose result is returned. The layout is
        // inflated with no parent view, hence the InflateParams suppression.
        rootView = inflater.inflate(R.layout.fragment_base_bookstore, null);
        // The home page is added through the overridden addFragment, so currentFragment starts as
        // the home page.
        addFragment(getMainFragment());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        // Returns an R.id view id rather than an R.layout resource, despite the method name.
        return R.id.fr_bookstore_content_rl;
    }

    @Override
    public void addFragment(Fragment addFg) {
        // Recorded before delegating, so currentFragment names the page just pushed.
        currentFragment = addFg;
        super.addFragment(addFg);
    }

    @Override
    public void addHideFragment(Fragment addFg) {
        currentFragment = addFg;
        super.addHideFragment(addFg);
    }

    @Override
    public void onHiddenChanged(boolean flag) {
        super.onHiddenChanged(flag);
        // Runs only when this page becomes visible again. If login is no longer needed, a login or
        // register page left on top is popped.
        if (!flag) {
            if (!ConstantUtil.needLogin(act)) {
                if (currentFragment instanceof LoginFragment) {
                    doBack();
                    currentFragment = null;
                }
                // A register page is only opened from a login page, so two doBack calls remove
                // both. currentFragment is nulled in the login branch, so at most one of the two
                // branches runs per call.
                if (currentFragment instanceof RegisterFragment) {
                    doBack();
                    doBack();
                    currentFragment = null;
                }
            }
        }
        // Detail and home pages receive the change only while added. The search page below
        // receives it whenever one has been built, added or not.
        if (magDetailFragment != null && magDetailFragment.isAdded()) {
            magDetailFragment.onHiddenChanged(flag);
        }
        if (bookDetailFragment != null && bookDetailFragment.isAdded()) {
            bookDetailFragment.onHiddenChanged(flag);
        }
        if (storeHomeFragment != null && storeHomeFragment.isAdded()) {
            storeHomeFragment.onHiddenChanged(flag);
        }
        if (searchFragement != null) {
            searchFragement.onHiddenChanged(flag);
        }
    }

    @Override
    public Fragment getMainFragment() {
        // Lazily built. host is assigned right after construction because the nested page classes
        // receive it through a field, not a constructor.
        if (storeHomeFragment == null) {
            StoreHome f = new StoreHome();
            f.host = this;
            storeHomeFragment = f;
        }
        return storeHomeFragment;
    }

    /**
     * 使用程序内浏览器打开广告网页
     */
    protected Fragment getAppBrowser(String adUrl) {
        AppBrowser fragment = new AppBrowser();
        fragment.host = this;
        Bundle bundle = new Bundle();
        bundle.putString("url", adUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void changeNight() {
    }

    // Each call builds a new search page and replaces searchFragement, so onHiddenChanged reaches
    // only the latest one.
    private SearchFragement getSearchFragment(String key) {
        Search f = new Search();
        f.host = this;
        searchFragement = f;
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        searchFragement.setArguments(bundle);
        return searchFragement;
    }

    private MagDetailFragement getMagDetailFragment(String magazineId) {
        MagDetail f = new MagDetail();
        f.host = this;
        magDetailFragment = f;
        Bundle bundle = new Bundle();
        bundle.putString("magazineId", magazineId);
        magDetailFragment.setArguments(bundle);
        return magDetailFragment;
    }

    protected Fragment getMoreArticleFragment(String magazineId) {
        ArticleMag fragement = new ArticleMag();
        fragement.host = this;
        Bundle bundle = new Bundle();
        bundle.putString("magazineId", magazineId);
        fragement.setArguments(bundle);
        return fragement;
    }

    // Login pages are not kept in a field; onHiddenChanged finds one only through currentFragment.
    private LoginFragment getLoginFragment() {
        Login loginFragment = new Login();
        loginFragment.host = this;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromePerson", false);
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    private RegisterFragment getRegisterFragment() {
        Register fragment = new Register();
        fragment.host = this;
        return fragment;
    }

    // type is "mag" when called from MagDetail and "book" when called from BookDetail; it travels
    // with the id in the arguments.
    private CommentFragment getCommentFragment(String type, String id) {
        Comment commentFragment = new Comment();
        commentFragment.host = this;
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("id", id);
        commentFragment.setArguments(bundle);
        return commentFragment;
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

    private MoreFragement getMoreFragment(String name, String moreUrl, String issueType) {
        More moreFragment = new More();
        moreFragment.host = this;
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("moreUrl", moreUrl);
        bundle.putString("issueType", issueType);
        moreFragment.setArguments(bundle);
        return moreFragment;
    }

    private CategotySubFragement getCategorySubFragment(String title, String type, String categoryId) {
        CategotySub categorySubFragment = new CategotySub();
        categorySubFragment.host = this;
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("type", type);
        bundle.putString("categoryId", categoryId);
        categorySubFragment.setArguments(bundle);
        return categorySubFragment;
    }

    // 子页面须为 public static 类（support-fragment 不接受匿名 Fragment），host 为所在页
    public static class StoreHome extends StoreHomeFragement {
        /**
         * Package-private and set by the factory that builds the page; every callback below
         * dereferences it.
         */
        BaseBookStoreFragment host;
                @Override
                public void outShowSearchFragment(String key) {
                    host.addHideFragment(host.getSearchFragment(key));
                }

                @Override
                public void outShowMoreFragment(String name, String moreUrl, String issueType) {
                    host.addHideFragment(host.getMoreFragment(name, moreUrl, issueType));
                }

                @Override
                public void outShowDetailFragment(String issueType, String id) {
                    Fragment fragment;
                    // Only the exact string "magazine" opens a magazine detail; any other
                    // issueType, for example "book", opens a book detail.
                    if (issueType.equals("magazine")) {
                        fragment = host.getMagDetailFragment(id);
                    } else {
                        fragment = host.getBookDetailFragment(id);
                    }
                    host.addHideFragment(fragment);
                }

                @Override
                public void outShowCategorySubFragment(String title, String type, String categoryId) {
                    host.addHideFragment(host.getCategorySubFragment(title, type, categoryId));
                }

                @Override
                public void outOpenAppBrowser(String adUrl) {
                    host.addHideFragment(host.getAppBrowser(adUrl));

                }
    };

    public static class AppBrowser extends AppBrowserFragment {
        BaseBookStoreFragment host;
        /**
         * goBack routes through here, so leaving this page pops one entry from the host's stack.
         */
        void doBack() {
            host.doBack();
        }
            @Override
            public void goBack() {
                doBack();
            }
    };

    public static class Search extends SearchFragement {
        BaseBookStoreFragment host;
        void doBack() {
            host.doBack();
        }
            @Override
            public void goBack() {
                doBack();
            }

            @Override
            public void showMagDetail(String magId) {
                host.addHideFragment(host.getMagDetailFragment(magId));
            }

            @Override
            public void showBookDetail(String bookId) {
                host.addHideFragment(host.getBookDetailFragment(bookId));
            }
    };

    public static class MagDetail extends MagDetailFragement {
        BaseBookStoreFragment host;
        void doBack() {
            host.doBack();
        }
            @Override
            public void goBack() {
                doBack();
            }

            /**
             * The login page opens on top of this detail page and pops itself after a successful
             * login.
             */
            @Override
            public void showLoginFragment() {
                host.addHideFragment(host.getLoginFragment());
            }

            @Override
            public void showCommentFragment(String magId) {
                host.addHideFragment(host.getCommentFragment("mag", magId));
            }

            @Override
            public void showMoreArticleFragment(String magazineId) {
                host.addHideFragment(host.getMoreArticleFragment(magazineId));
            }
    };

    public static class ArticleMag extends ArticleMagFragement {
        BaseBookStoreFragment host;
        void doBack() {
            host.doBack();
        }
            @Override
            public void goBack() {
                doBack();
            }
    };

    public static class Login extends LoginFragment {
        BaseBookStoreFragment host;
        void doBack() {
            host.doBack();
            // Reread after popping so currentFragment names the page now on top, not this finished
            // login page. Otherwise the next onHiddenChanged would still see a LoginFragment and
            // pop an extra page.
            host.currentFragment = host.getCurrFragment();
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
                // The parent class's goBack runs first, then the page leaves the stack through
                // doBack.
                super.goBack();
                doBack();
            }
    };

    public static class Register extends RegisterFragment {
        BaseBookStoreFragment host;
        void doBack() {
            host.doBack();
            host.currentFragment = host.getCurrFragment();
        }
            @Override
            public void registerSuccess() {
                // Two pops remove this register page and the login page under it, each followed by
                // a currentFragment reset.
                doBack();
                doBack();
            }

            @Override
            public void goBack() {
                doBack();
            }
    };

    public static class Comment extends CommentFragment {
        BaseBookStoreFragment host;
        void doBack() {
            host.doBack();
        }
            @Override
            public void goBack() {
                doBack();
            }

            /**
             * A login page can also open above the comment page; its doBack returns here.
             */
            @Override
            public void showLoginFragment() {
                host.addHideFragment(host.getLoginFragment());
            }
    };

    public static class BookDetail extends BookDetailFragement {
        BaseBookStoreFragment host;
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
                host.addHideFragment(host.getCommentFragment("book", bookId));
            }
    };

    public static class More extends MoreFragement {
        BaseBookStoreFragment host;
        void doBack() {
            host.doBack();
        }
            @Override
            public void goBack() {
                doBack();
            }

            @Override
            public void showDetailFragment(String issueType, String id) {
                Fragment fragment;
                // Same rule as StoreHome: only "magazine" opens a magazine detail.
                if (issueType.equals("magazine")) {
                    fragment = host.getMagDetailFragment(id);
                } else {
                    fragment = host.getBookDetailFragment(id);
                }
                host.addHideFragment(fragment);
            }
    };

    public static class CategotySub extends CategotySubFragement {
        BaseBookStoreFragment host;
        void doBack() {
            host.doBack();
        }
            @Override
            public void goBack() {
                doBack();
            }

            /**
             * A category page can open search and both detail kinds; each replaces the matching
             * tracked field in the host.
             */
            @Override
            public void showSearchFragment(String key) {
                host.addHideFragment(host.getSearchFragment(key));
            }

            @Override
            public void showMagDetailFragment(String id) {
                host.addHideFragment(host.getMagDetailFragment(id));
            }

            @Override
            public void showBookDetailFragment(String id) {
                host.addHideFragment(host.getBookDetailFragment(id));
            }
    };
}
