/*
 * Opens the image named by the intent extra "imageName" for drawing in red, then writes the result
 * back to the same file. initData decodes the image, turns it upright and hands it to PaintView
 * with the watermark flag from FMSdk. complete either just recompresses the original file or
 * overwrites it with the drawn bitmap, then recompresses it. It reports the outcome as result code
 * 10 or 0.
 */
package sdk.webview.fmc.com.fmcsdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import sdk.webview.fmc.com.fmcsdk.base.BaseActivity;
import sdk.webview.fmc.com.fmcsdk.base.BasePresenter;
import sdk.webview.fmc.com.fmcsdk.manager.FMSdk;
import sdk.webview.fmc.com.fmcsdk.util.ImageUtils;
import sdk.webview.fmc.com.fmcsdk.util.TitleBar;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.view.PaintView;

public class ImageEditActivity extends BaseActivity {
    PaintView paintView;
    TitleBar titlebar;
    Button clear_btn,ok_btn;
    /**
     * File name from the intent, used to find the image path both when loading and when saving.
     */
    private String iamgeName;
    /**
     * Assigned only in complete; initData declares its own local of the same name.
     */
    Bitmap  bitmap;
    @Override
    protected int getLayoutId() {
        return R.layout.imageedit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        titlebar = findViewById(R.id.titlebar);
        paintView = findViewById(R.id.paintview);
        clear_btn = findViewById(R.id.clear_btn);
        ok_btn = findViewById(R.id.ok_btn);
        initData();
    }
    public void  initData(){
        titlebar.setTitle(getString(R.string.iamge_edit));
        paintView.setPaintColor(Color.RED);
        iamgeName = getIntent().getStringExtra("imageName");
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Each side is halved, so a 4000x3000 photo decodes as 2000x1500, a quarter of the pixels.
        opts.inSampleSize  = 2 ;   // width，hight设为原来的二分之一
        Bitmap bitmap = BitmapFactory.decodeFile(ImageUtils.getH5ImagePath(iamgeName,this),opts);
        // The EXIF angle is read from the same file, so a photo taken sideways is shown upright
        // before drawing.
        int degree =ImageUtils.readPictureDegree( ImageUtils.getH5ImagePath(iamgeName,this));
        if(degree ==90||degree ==270){
            bitmap =ImageUtils.rotaingImageView(degree, bitmap);
        }
        // decodeFile gives null for a file it cannot read; the paint view then gets no image.
        if(bitmap!=null){
            paintView.setBitmap(bitmap,FMSdk.isIsAddWaterMark());
        }
    }

    public void clear(View view){
        paintView.clear();
    }

    public void complete(View view) {
        XLog.d("dev:ImageEdit",String.valueOf(paintView.isMark()));
        // When isMark is false, the original file is recompressed and not rewritten.
        if(!paintView.isMark()){
            ImageUtils.compressIamge(this,iamgeName);
        }else {
                bitmap = paintView.getCachebBitmap();
            // The edited image replaces the original at the same path.
            File  file =  new File(ImageUtils.getH5ImagePath(iamgeName,this));
                if(file.exists()){
                    file.delete();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // 格式为 JPEG
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        // A failed compress is turned into an exception so it takes the same
                        // failure path as an I/O error.
                        throw new IOException("compress");
                    }
                    out.flush();
                    out.close();
                    // The written file goes through the same compression as the unedited case.
                    ImageUtils.compressIamge(this,iamgeName);
                } catch (Exception e) {
                    // The photo could not be written: the caller is told, as by the back key, that
                    // no edit was finished.
                    ToastMessage(R.string.write_failure);
                    setResult(0,new Intent());
                    finish();
                    return;
                }
        }
        // Result 10 marks a finished edit; the back key and a failed write return 0, so callers
        // can tell the two apart.
        setResult(10,new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes without saving and returns 0, the same code as a failed write.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            setResult(0,new Intent());
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; all work happens in this activity.
        return null;
    }
}
