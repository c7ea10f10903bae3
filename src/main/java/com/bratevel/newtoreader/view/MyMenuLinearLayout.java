/*
 * A bottom menu bar that, once inflated, finds its clickable rows and icons and sends every click
 * through one shared listener to an IMenuOnClick callback, but only while the bar is visible.
 * Callers can swap the icon set through setImageR or its presets, hide items, show or hide a
 * second row, and turn the favourite icon on the fourth image on or off. It also keeps a running
 * count in numCom and shows it in a badge. setNumTv and addNumTv share that count, so addNumTv
 * adds to whatever value was last stored.
 */
package com.bratevel.newtoreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.mobileforcamera.reader.R;

public class MyMenuLinearLayout extends LinearLayout {
	/**
	 * rView is this layout itself. muluRl keeps the visibility set in the layout file until
	 * setBratevelOfflineImg shows it.
	 */
	private View oneRl, twoRl, threeRl, fourRl, fiveRl, rView, lineview, muluRl;
	private ImageView oneIv, twoIv, threeIv, fourIv ,fiveIv,muluIv;
	private TextView numTv;
	private IMenuOnClick iOnclick;
	/**
	 * This count is stored even while the badge is hidden.
	 */
	private int numCom = 0;

	public MyMenuLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Every setter below dereferences these fields, so none may run before this method has
		// finished.
		rView = this;
		oneRl = findViewById(R.id.menu_linear_one_rl);
		twoRl = findViewById(R.id.menu_linear_two_rl);
		muluRl=findViewById(R.id.menu_linear_two_jx_mulu_rl);
		threeRl = findViewById(R.id.menu_linear_three_rl);
		fourRl = findViewById(R.id.menu_linear_four_rl);
		fiveRl = findViewById(R.id.menu_linear_five_rl);
		lineview = findViewById(R.id.menu_linear_line_view);
		oneIv = (ImageView) findViewById(R.id.menu_linear_one_iv);
		twoIv = (ImageView) findViewById(R.id.menu_linear_two_iv);
		muluIv=(ImageView)findViewById(R.id.menu_linear_jx_mulu_iv);
		threeIv = (ImageView) findViewById(R.id.menu_linear_three_iv);
		fourIv = (ImageView) findViewById(R.id.menu_linear_four_iv);
		fiveIv = (ImageView) findViewById(R.id.menu_linear_five_iv);
		numTv = (TextView) findViewById(R.id.menu_linear_three_tv);
		// One listener instance serves every item and passes the clicked view through, so the
		// callback must tell the items apart from the view it receives.
		MyOnClick l = new MyOnClick();
		oneRl.setOnClickListener(l);
		twoRl.setOnClickListener(l);
		threeRl.setOnClickListener(l);
		fourRl.setOnClickListener(l);
		fiveRl.setOnClickListener(l);
		// For this extra entry, the listener is registered on the image muluIv, not on its row
		// muluRl.
		muluIv.setOnClickListener(l);
	}
	/**
	 * All four arguments are drawable resource IDs. threeIv is never changed here.
	 */
	public void setImageR(int oneR,int twoR,int fourR,int fiveR){
		oneIv.setImageResource(oneR);
		twoIv.setImageResource(twoR);
		fourIv.setImageResource(fourR);
		fiveIv.setImageResource(fiveR);
	}
	public void setZakerImg(){
		setImageR(R.drawable.iv_btn_back_grey,R.drawable.ic_commen_bg,R.drawable.ic_share_grey,R.drawable.ic_more_grey);
	}
	/**
	 * Only the images are hidden. Their rows keep their visibility and listeners, so taps in those
	 * areas still reach the callback.
	 */
	public void setNoMoreMenu(){
		twoIv.setVisibility(View.GONE);fourIv.setVisibility(View.GONE);fiveIv.setVisibility(View.GONE);
	}
	public void setIMenuOnClick(IMenuOnClick iOnclick) {
		this.iOnclick = iOnclick;
	}
	public void setBratevelImg(){
		setImageR(R.drawable.iv_btn_back_grey,R.drawable.ic_commen_bg,R.drawable.ic_love_grey,R.drawable.ic_more_grey);
	}
	/**
	 * Swaps the second row for the muluRl row in the same bar.
	 */
	public void setBratevelOfflineImg(){
	    twoRl.setVisibility(View.GONE);
	    muluRl.setVisibility(View.VISIBLE);
	}
	
	public ImageView getOneIv() {
		return oneIv;
	}

	public ImageView getTwoIv() {
		return twoIv;
	}

	public ImageView getThreeIv() {
		return threeIv;
	}

	public ImageView getFourIv() {
		return fourIv;
	}

	public ImageView getFiveIv() {
		return fiveIv;
	}
	/**
	 * The same fourth image gets the outline love icon from setBratevelImg, and this method
	 * switches it to the filled icon when isFav is true.
	 */
	public void handlerFav(boolean isFav){
		getFourIv().setImageResource(isFav ? R.drawable.ic_love_grey_fill
				: R.drawable.ic_love_grey);
	}
	/**
	 * Values of 100 or more show as "99+": 99 shows "99" and 100 shows "99+". Negative numbers are
	 * printed as they are.
	 */
	public void setNumTv(int num,boolean show) {
		this.numCom = num;
		if(show){
			numTv.setVisibility(View.VISIBLE);
			if (num >= 100) {
				numTv.setText("99+");
			} else {
				numTv.setText(num + "");
			}
		}else{
			numTv.setVisibility(View.GONE);
		}
	}
	/**
	 * Always shows the badge. For example, a stored 98 plus 5 becomes 103 and shows as "99+".
	 */
	public void addNumTv(int num){
		this.numCom=numCom+num;
		setNumTv(this.numCom,true);
	}

	/**
	 * Both arguments are colour resource IDs, not colour values. The bar takes the first and the
	 * divider line takes the second.
	 */
	public void setBackBgColor(int rId, int lineRId) {
		this.setBackgroundColor(getResources().getColor(rId));
		lineview.setBackgroundColor(getResources().getColor(lineRId));
	}

	class MyOnClick implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Clicks are dropped while the bar is INVISIBLE or GONE, or before a callback has been
			// set.
			if (rView.getVisibility() == View.VISIBLE && iOnclick != null) {
				iOnclick.menuOnClick(arg0);
			}
		}

	}

}
