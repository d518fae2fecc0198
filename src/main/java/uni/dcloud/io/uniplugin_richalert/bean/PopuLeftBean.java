/*
 * Declares an empty bean type with no fields or methods.
 */
package uni.dcloud.io.uniplugin_richalert.bean;

public class PopuLeftBean {


}
