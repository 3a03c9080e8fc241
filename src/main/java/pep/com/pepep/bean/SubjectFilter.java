/*
 * Pair set once by the constructor and never changed, since there are no setters. subjectName is
 * what is shown and subjectCode is what is submitted, and neither is checked for null.
 */
package pep.com.pepep.bean;

/**
 * 筛选弹窗的一项：显示名称和提交的编码
 */
public class SubjectFilter {
    private String subjectName;
    private String subjectCode;

    public SubjectFilter(String subjectName, String subjectCode) {
        this.subjectName = subjectName;
        this.subjectCode = subjectCode;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubjectCode() {
        return subjectCode;
    }
}
