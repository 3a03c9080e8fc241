/*
 * id, pid and name carry the TreeNodeId, TreeNodePid and TreeNodeLabel annotations. file has no
 * annotation and is read through getFilename, whose name differs from the field.
 */
package pep.com.pepep.treeviewutil;

/**
 * pepep_contents.xml 中的一个目录项；file 为空的是目录，不为空的是课文音频
 */
public class CataItemBean {
    @TreeNodeId
    private int id;
    @TreeNodePid
    private int pid;
    @TreeNodeLabel
    private String name;
    private String file;

    /**
     * Leaves both ids at 0 and both strings null.
     */
    public CataItemBean() {
    }

    public CataItemBean(int id, int pid, String name, String file) {
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.file = file;
    }

    public int getId() {
        return id;
    }

    public int getPid() {
        return pid;
    }

    public String getFilename() {
        return file;
    }
}
