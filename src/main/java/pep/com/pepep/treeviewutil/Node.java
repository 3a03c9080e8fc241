/*
 * A tree-list node built from one data item and linked to its parent and children by TreeHelper.
 * Its level and visibility are not stored; each call works them out by walking up the parent
 * chain.
 */
package pep.com.pepep.treeviewutil;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的一个节点
 */
public class Node {
    int id;
    int pid;
    String name;
    boolean expand;
    Node parent;
    List<Node> children = new ArrayList<>();

    Node(int id, int pid, String name) {
        this.id = id;
        this.pid = pid;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * 根节点为 0 级
     */
    public int getLevel() {
        // Example: a child of a root gets 0 + 1 = 1.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 所有上级都展开时可见
     */
    boolean isVisible() {
        // A root is always visible; any other node needs every ancestor expanded.
        return parent == null || parent.expand && parent.isVisible();
    }
}
