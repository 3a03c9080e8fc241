/*
 * Supplies the row view for each tree node: a reused or newly inflated item_tree_node row whose
 * text is set to the node's name.
 */
package pep.com.pepep.treeviewutil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import pep.com.pepep.R;

/**
 * 每行显示节点名称，缩进由 TreeListViewAdapter 按级别设置
 */
public class SimpleTreeListViewAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as given. Only a null convertView inflates a new row, which
        // takes its layout params from parent but is not attached to it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_tree_node, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.id_item_text);
        text.setText(node.getName());
        return convertView;
    }
}
