/*
 * Turns annotated data objects into a linked Node tree, then flattens it in pre-order with roots
 * in input order and the chosen levels expanded. filterVisibleNodes then cuts that list down to
 * the rows whose ancestors are all expanded.
 */
package pep.com.pepep.treeviewutil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TreeHelper {

    /**
     * 由带 @TreeNodeId/@TreeNodePid/@TreeNodeLabel 的数据建立节点，按树的先序排列；
     * 级别小于 defaultExpandLevel 的节点默认展开
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<>();
        for (T data : datas) {
            // A class without one of the annotations leaves id or pid at 0 and the label null.
            int id = 0;
            int pid = 0;
            String label = null;
            // Only fields declared on the data's own class are read, not inherited ones.
            for (Field field : data.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (field.getAnnotation(TreeNodeId.class) != null) {
                    id = field.getInt(data);
                } else if (field.getAnnotation(TreeNodePid.class) != null) {
                    pid = field.getInt(data);
                } else if (field.getAnnotation(TreeNodeLabel.class) != null) {
                    label = (String) field.get(data);
                }
            }
            nodes.add(new Node(id, pid, label));
        }
        for (Node child : nodes) {
            for (Node node : nodes) {
                // The first node in list order with a matching id becomes the parent. A node whose
                // pid equals only its own id stays a root.
                if (child != node && child.pid == node.id) {
                    child.parent = node;
                    node.children.add(child);
                    break;
                }
            }
        }
        List<Node> sorted = new ArrayList<>();
        for (Node node : nodes) {
            if (node.parent == null) {
                addNode(sorted, node, defaultExpandLevel);
            }
        }
        return sorted;
    }

    private static void addNode(List<Node> sorted, Node node, int defaultExpandLevel) {
        sorted.add(node);
        // With defaultExpandLevel 1, roots (level 0) are expanded and their children are not; with
        // 0, nothing is.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.children) {
            addNode(sorted, child, defaultExpandLevel);
        }
    }

    /**
     * 只留下可见的节点
     */
    public static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> visible = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isVisible()) {
                visible.add(node);
            }
        }
        return visible;
    }
}
