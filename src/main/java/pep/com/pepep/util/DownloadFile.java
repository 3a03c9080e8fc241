package pep.com.pepep.util;

/**下载文件实体类*/

public class DownloadFile {

    /**下载文件ID*/
    public int  downloadID;
    /**总共的大小*/
    public int totalSize;
    /**已下载的大小*/
    public int downloadSize;
    /**下载状态*/
    public int downloadState;
}
