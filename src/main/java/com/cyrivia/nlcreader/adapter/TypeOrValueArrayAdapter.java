/*
 * Shows each ZiXunAndMessage as a row with a labelled value and turns a tap on the value into a
 * phone call. getView inflates a row only when no recycled one is given, then binds the title with
 * a " :" suffix and the value text. It registers callPhoneCallback by its name as the click
 * handler. That callback reads the number back from the tapped view's text and starts ACTION_CALL
 * with a tel: URI.
 */
package com.cyrivia.nlcreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.gov.nlc.ndlib.R;

import com.cyrivia.nlcreader.models.opac.ZiXunAndMessage;
import com.cyrivia.nlcreader.util.MyQuery;

import java.util.List;

public class TypeOrValueArrayAdapter extends ArrayAdapter<ZiXunAndMessage> {

    private MyQuery listAq;
    private int layoutID;
    private LayoutInflater layoutInflater;
    Context context;

    public TypeOrValueArrayAdapter(final Context context, final int layoutId,
                                   List<ZiXunAndMessage> objects) {
        super(context, layoutId, objects);
        this.layoutID = layoutId;
        this.context = context;
        // One MyQuery is built per adapter and recycled onto each row in getView, rather than a
        // new one per row.
        listAq = new MyQuery(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutID, parent, false);
        }

        MyQuery aq = listAq.recycle(convertView);
        ZiXunAndMessage ziXun = getItem(position);

        aq.id(R.id.leavelanguage_email_type).text(ziXun.title + " :");
        // The handler is passed as this object plus the string "callPhoneCallback", so renaming
        // the method or changing its public View parameter breaks the click.
        aq.id(R.id.leavelanguage_textview_button_email).text(ziXun.value).clicked(this, "callPhoneCallback");

        return convertView;
    }

    public void callPhoneCallback(View button) {
        // findViewById on a view checks the view's own id first, so when the tapped view is the
        // value TextView this returns that view itself.
        TextView textView = (TextView) button
                .findViewById(R.id.leavelanguage_textview_button_email);
        String telValue = textView.getText().toString();
        Intent callIntent = new Intent();
           /*set the action to ACTION_CALL*/
        callIntent.setAction(Intent.ACTION_CALL);
           /*set the data for the phone number entered*/
        Uri uri = Uri.parse("tel:" + telValue);
        callIntent.setData(uri);
        // The adapter's context starts the call activity directly.
        context.startActivity(callIntent);
    }

}
