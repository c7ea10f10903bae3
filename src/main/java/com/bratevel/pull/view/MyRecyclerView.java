/*
 * RecyclerView that installs a vertical LinearLayoutManager in every constructor. The two-argument
 * and three-argument constructors also set a fixed size and an inner scroll listener that only
 * calls super. isTop reports whether the first item sits exactly at the top. The ILoadMoreHandler
 * methods have empty bodies, so load-more calls have no effect here.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyRecyclerView extends RecyclerView implements ILoadMoreHandler{

    /**
     * Kept so isTop can ask for the first visible position.
     */
    private LinearLayoutManager layoutM;

    /**
     * This constructor sets the same vertical layout manager as the other constructors.
     */
    public MyRecyclerView(Context context) {
        super(context);
        initProperty(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new MyOnScrollListener());
        setHasFixedSize(true);
        initProperty(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(new MyOnScrollListener());
        setHasFixedSize(true);
        initProperty(context);
    }
    
    private void initProperty(final Context context){
        layoutM = new LinearLayoutManager(context);
        layoutM.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutM);
        
    }
    
    
    public boolean isTop() {
    	boolean result = false;
    	// With no items, findFirstVisibleItemPosition returns NO_POSITION, so this returns false.
    	// When it returns 0, getChildAt(0) is that first item's view.
    	int index = layoutM.findFirstVisibleItemPosition();
    	if (index == 0) {
    		View child = getChildAt(index);
    		if (child.getTop() == 0) {
    			result = true;
    		}
    	}
    	return result;
    }
    
    /**
     * Both callbacks only defer to super, so scrolling has no added effect.
     */
    class MyOnScrollListener extends OnScrollListener{
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

    }

	@Override
	public void setILoadMoreData(ILoadMoreData iload) {
		
	}

	@Override
	public void setNextUrl(String nextUrl) {
		
	}

	@Override
	public void changeIsLoad(boolean isLoad) {
		
	}

	@Override
	public void onLoad() {
		
	}
}
