/*
 * Empty class with no fields or methods; only its type exists.
 */
package pep.com.pepep.bean;

public class VideoInfo {
}
