package pep.com.pepep.util;

public class AppFile {
    public int id;//文件id
    public String name;//文件名
    public int size;//文件总大小
    public int downloadState=0;//下载状态
    public int downloadSize;//已下载大小
}
