/*
 * Shows a list of Topic objects as rows of the row_topic layout. getView inflates a row once,
 * keeps its four child views in a TopicHolder stored as the row's tag, and reads them back when
 * the list hands in a recycled row. It then fills the title, description and last message of the
 * topic at that position, and picks a locked or normal icon.
 */
package it.fentero.forumauth.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.fentero.forumauth.R;
import it.fentero.forumauth.beans.Topic;

import java.util.List;

public class TopicListAdapter extends ArrayAdapter<Topic> {

    private LayoutInflater inflater;
    private List<Topic> items;
    private Context context;

    public TopicListAdapter(Context context, List<Topic> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        // With a null or empty list no row is built, and null is returned.
        if (items != null && items.size() > 0) {

            TopicHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_topic, null);
                // holder
                holder = new TopicHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.row_topic_icon);
                holder.titolo =  (TextView) convertView.findViewById(R.id.row_topic_titolo);
                holder.descrizione = (TextView) convertView.findViewById(R.id.row_topic_descrizione);
                holder.lastmessage = (TextView) convertView.findViewById(R.id.row_topic_last_message);
                // The tag carries the holder, so a recycled convertView can skip the findViewById
                // lookups.
                convertView.setTag(holder);
            } else {
                // get holder back...much faster than inflate
                holder = (TopicHolder) convertView.getTag();
            }

            // mostro il contenuto della lista
            Topic topic = items.get(position);
            // A null entry leaves the row showing whatever it held before, since none of the views
            // are reset.
            if (topic != null) {
                holder.titolo.setText(topic.getTitolo());
                holder.descrizione.setText(topic.getDescrizione());
                holder.lastmessage.setText(topic.getLastMessage());
                // Locked topics get topic_locked and all others get topic_background, so the icon
                // is set on every bind and never carries over from a recycled row.
                if (topic.isLocked()) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.topic_locked));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.topic_background));
                }
            }
            view = convertView;
        }

        return view;
    }


}
