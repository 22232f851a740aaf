package unnamed;

import android.media.MediaMetadataRetriever;
import android.widget.TextView;

public class DurationLoader {
    private TextView textView;
    private String path;
    public DurationLoader(TextView textView , String path){
        this.textView = textView;
        this.path = path;
    }
    public void loadDuration(){
        if(textView==null){
            return;
        }
        // Tags the view with the path so a recycled view that was rebound to another path ignores
        // this late result.
        textView.setTag(path);
        TaskExecutor.getInstance().executeParallel(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever mr = new MediaMetadataRetriever();
                try {
                    mr.setDataSource(path);
                    String duration = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration shows "00:00", as does any failure below; setTextOnMain
                    // drops the text once the view was re-tagged for another path.
                    if(duration!=null&&path.equals(textView.getTag())){
                        setTextOnMain(CursorUtils.formatDuration(Long.parseLong(duration)));
                    }else{
                        setTextOnMain("00:00");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    setTextOnMain("00:00");
                }finally {
                    try {
                        mr.release();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setTextOnMain(final String text){
        TaskExecutor.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because views may only be changed there; a view that a
                // rebound row re-tagged for another path keeps its text.
                if(path.equals(textView.getTag())){
                    textView.setText(text);
                }
            }
        });
    }



}
