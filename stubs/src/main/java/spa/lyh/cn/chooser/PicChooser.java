// Stand-in for PicChooser (spa.lyh.cn.chooser, a builder over PictureSelector that the registry doesn't serve):
// the same chain, handed on to the real PictureSelector (io.github.lucksiege). Its crop and compress engines are
// PictureSelector's CropFileEngine and CompressFileEngine.
package spa.lyh.cn.chooser;

import android.content.Context;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

public final class PicChooser {
    private final Context context;
    private ImageEngine imageEngine;
    private int mimeType = SelectMimeType.ofAll();
    private boolean gif;
    private int selectionMode = SelectModeConfig.MULTIPLE;
    private int maxSelectNum = 9;
    private CropFileEngine cropEngine;
    private CompressFileEngine compressEngine;

    private PicChooser(Context context) { this.context = context; }

    public static PicChooser with(Context context) { return new PicChooser(context); }

    public PicChooser setImageEngine(ImageEngine engine) { imageEngine = engine; return this; }

    public PicChooser openGallery(int mimeType) { this.mimeType = mimeType; return this; }

    public PicChooser isGif(boolean gif) { this.gif = gif; return this; }

    public PicChooser setSelectionMode(int mode) { selectionMode = mode; return this; }

    public PicChooser setMaxSelectNum(int max) { maxSelectNum = max; return this; }

    public PicChooser setCropEngine(CropFileEngine engine) { cropEngine = engine; return this; }

    public PicChooser setCompressEngine(CompressFileEngine engine) { compressEngine = engine; return this; }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        PictureSelectionModel model = PictureSelector.create(context)
                .openGallery(mimeType)
                .setImageEngine(imageEngine)
                .isGif(gif)
                .setSelectionMode(selectionMode)
                .setMaxSelectNum(maxSelectNum);
        if (cropEngine != null) model.setCropEngine(cropEngine);
        if (compressEngine != null) model.setCompressEngine(compressEngine);
        model.forResult(listener);
    }
}
