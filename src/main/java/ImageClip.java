import java.io.InputStream;

public class ImageClip {

	public int anchor;

	public void load(InputStream input) throws Exception {
	}
}
