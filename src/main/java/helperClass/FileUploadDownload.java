package helperClass;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores images that arrive as Base64 text as files, under the given name in the app's private
 * files folder.
 */
public class FileUploadDownload {

    private Context _context;
    private String fileName;

    public FileUploadDownload(Context context, String fileName) {
        this._context = context;
        this.fileName = fileName;
    }

    /**
     * Writes the decoded bytes to the file, replacing any earlier content, and returns the file's
     * path for the caller to decode as a bitmap.
     */
    public String decodeFile(String base64) {
        byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);
        File file = new File(_context.getFilesDir(), fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(imageBytes);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Moves the file to the given path. An empty path, or the file's own path, leaves it where it
     * is.
     */
    public void moveProfile(String path) {
        File file = new File(_context.getFilesDir(), fileName);
        if (!path.isEmpty() && !path.equals(file.getAbsolutePath())) {
            file.renameTo(new File(path));
        }
    }
}
