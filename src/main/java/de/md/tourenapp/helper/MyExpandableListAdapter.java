/*
 * Adapts a list of group titles and a title-keyed map of child lists to an expandable list. Groups
 * and children alike are shown as single-text rows of the platform's simple_expandable_list_item_1
 * layout. Children are looked up by the group's title on every call, so two groups with the same
 * title share one child list.
 */
package de.md.tourenapp.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The drawer's entries: one group per title, its children from the map under that title (null for
 * an entry without children).
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> titles;
    private final LinkedHashMap<String, List<String>> children;

    public MyExpandableListAdapter(Context context, List<String> titles, LinkedHashMap<String, List<String>> children) {
        this.context = context;
        this.titles = titles;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no map entry counts as zero children, so such a group shows no child rows.
        List<String> items = children.get(titles.get(groupPosition));
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no null check here; getChildrenCount reports 0 for a missing entry, so no child
        // position of such a group exists to be asked for.
        return children.get(titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row((String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row((String) getChild(groupPosition, childPosition), convertView, parent);
    }

    /**
     * Children must be selectable, or the list never reports a child click.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View row(String text, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, since groups and children share the same layout; only
        // its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }
}
