/* Stand-in for cn.hers.android.constant.entity.UploadBean (the maker's helper library): one file of a multipart upload. */
package cn.hers.android.constant.entity;

public class UploadBean {
	/** Local file to send. */
	public final String path;
	/** Form field name. */
	public final String field;
	/** File name given to the server. */
	public final String fileName;
	/** Content type of the file. */
	public final String mime;

	public UploadBean(String path, String field, String fileName, String mime) {
		this.path = path;
		this.field = field;
		this.fileName = fileName;
		this.mime = mime;
	}
}
