/*
 * Represents an image chat message, either built from a local path for sending or wrapping a
 * received TIMImageElem. showMessage draws a thumbnail into the bubble by status: a scaled local
 * file while sending; after success, the sender's local file or the server thumbnail, downloading
 * it into the cache first when absent. While drawing, it records the original and large URLs, the
 * original size and whether an original exists. A click listener passes these fields to the full
 * image viewer. save downloads the original image into the conversation cache.
 */
package com.wu.main.presenter.im.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.controller.activities.talk.group.common.ImageViewActivity;
import com.wu.main.controller.adapters.talk.group.IMChatAdapter;
import com.wu.main.tools.haochang.log.Logger;

import java.io.File;

public class ImageMessage extends Message {

    /**
     * These four fields are filled by showMessage and read when the bubble is clicked, so they are
     * reset at the start of each draw.
     */
    private String originalUrl;//原始图 查看大图 url
    private String largeUrl;//大图
    private long originalSize;
    private boolean hasOri;

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    public ImageMessage(String path) {
        this(path, false);//默认不发送原文件
    }

    public ImageMessage(String path, boolean isOri) {
        message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        // Level 0 sends the original file; level 1 sends a compressed version. showMessage reads
        // level 1 back as "no original".
        elem.setLevel(isOri?0:1);//设置原图大小
        message.addElement(elem);
        Logger.d("ImageMessage.ImageMessage   "+isOri+"   "+  path);
    }

    @Override
    public void showMessage(final IMChatAdapter.ViewHolder viewHolder, final Activity context) {
        // Reset first so values left by an earlier draw of this object cannot reach the click
        // listener.
        originalUrl = null;
        largeUrl = null;
        originalSize = 0;
        hasOri = false;
        clearView(viewHolder);
        if (checkRevoke(viewHolder))
            return;
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        switch (message.status()) {
            case Sending:
                ImageView imageView = new ImageView(BaseApplication.appContext);
                Bitmap bitmap = getThumb(elem.getPath());
                if (null == bitmap) {
                    imageView.setImageResource(R.mipmap.public_default_pic_small);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                getBubbleView(viewHolder).addView(imageView);
                break;
            case SendSucc:
                // After a successful send, any level other than 1 means an original exists.
                hasOri = elem.getLevel() != 1;
                // The sender still has the local file; if it decodes, the break skips the server
                // image list, so originalUrl stays null. If it fails, the server images are used
                // instead.
                if (isSelf()) {//本地
                    Logger.d("ImageMessage.showMessage  SendSucc isSelf  本地地址 = " + elem.getPath());
                    largeUrl = elem.getPath();
                    hasOri = false;
                    if (showThumbImp(viewHolder, elem.getPath(), null, context)) {
                        break;
                    }
                }
                Logger.d("ImageMessage.showMessage  当前图片类型 " + elem.getImageList().size());
                for (final TIMImage image : elem.getImageList()) {
                    if (image.getType() == TIMImageType.Thumb) {//小图用于列表显示
                        final String uuid = getFilename(image);
                        // Draws the cached thumbnail now, or the placeholder if absent, so the
                        // bubble is never empty while downloading.
                        showThumb(viewHolder, uuid, context);
                        if (FileUtil.isCacheFileExist(uuid, viewHolder.getGroupId())) {
                            continue;
                        }
                        File file = FileUtil.getTempFile(FileUtil.FileType.IMG, conversationId, image.getUuid());
                        if (null == file) {//文件路径异常  暂不主动提示
                            // This break leaves the for loop, not the switch, so images later in
                            // the list do not set originalUrl or largeUrl.
                            break;
                        }
                        final String path = file.getAbsolutePath();
                        Logger.d("ImageMessage.showMessage 开始下载缩略图    " + path);

                        image.getImage(path, new TIMCallBack() {
                            @Override
                            public void onError(int code, String desc) {
                                Logger.d("ImageMessage.showMessage 下载缩略图失败  " + "getImage failed. code: " + code + " errmsg: " + desc);
                                // Redraws on error too, so a file written before the failure is
                                // still shown; otherwise the placeholder remains.
                                showThumb(viewHolder, uuid, context);//可能已下载 重复显示的 不成功会显示加载不出来图片
                            }

                            @Override
                            public void onSuccess() {
                                Logger.d("ImageMessage.showMessage  下载缩略图成功 ");
                                showThumb(viewHolder, uuid, context);
                            }
                        });
                    } else if (image.getType() == TIMImageType.Original) {//查看大图
                        // No view change here; the click listener reads these fields when clicked,
                        // so their order in the list relative to the thumbnail does not matter.
                        originalUrl = image.getUrl();
                        originalSize = image.getSize();
                    } else {
                        if (image.getType() == TIMImageType.Large) {
                            largeUrl = image.getUrl();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every status, including ones that draw no image.
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        return "[图片] ";
    }

    @Override
    public String getTitleType() {
        return "[图片] ";
    }

    @Override
    public void save() {
        // Only Original entries are saved. The target is the cache name plus ".jpg", and an
        // existing file only triggers a toast. Download errors are only logged.
        TIMImageElem elem = (TIMImageElem) message.getElement(0);
        for (final TIMImage image : elem.getImageList()) {
            if (image.getType() != TIMImageType.Original) {
                continue;
            }
            String uuid = getFilename(image);
            if (FileUtil.isCacheFileExist(uuid + ".jpg", conversationId)) {
                Toast.makeText(BaseApplication.appContext, "保存", Toast.LENGTH_SHORT).show();
                break;
            }
            image.getImage(FileUtil.getCacheFilePath(uuid + ".jpg", conversationId), new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    Logger.d("getFile failed. code: " + code + " errmsg: " + desc);
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(BaseApplication.appContext, "保存成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * path is a local file path; returns null on a missing file or a failed decode, and callers
     * then show the placeholder.
     */
    private Bitmap getThumb(String path) {
        // The target long side is 198 px, and the short side keeps the aspect ratio with integer
        // division. For example, 4000x3000 gives 198x148. The loop compares half the source size:
        // 1500/s > 148 and 2000/s > 198 double s to 16, stopping when 1500/16 = 93 is no longer
        // above 148. The decode is then 250x187, still at least the target.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Bitmap bitmap;
        // 加载图片尺寸
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;

        int reqWidth;
        int reqHeight;

        if (width > height) {
            reqWidth = 198;
            reqHeight = reqWidth * height / width;
        } else {
            reqHeight = 198;
            reqWidth = reqHeight * width / height;
        }
        Logger.d("ImageMessage.getThumb     "+reqWidth+"    "+reqHeight+"   "+width+"   "+height);
        // 计算inSampleSize
        options.inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = height / 2;
            int widthRatio = width / 2;

            while (heightRatio / options.inSampleSize > reqHeight && widthRatio / options.inSampleSize > reqWidth) {
                options.inSampleSize *= 2;
            }
        }
        // 使用获取到的inSampleSize再次解析图片
        try {
            options.inJustDecodeBounds = false;

            Matrix mat = new Matrix();
            bitmap = BitmapFactory.decodeFile(path, options);

            // Only EXIF rotations of 90 and 180 degrees are applied; other orientations are drawn
            // as decoded.
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    mat.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    mat.postRotate(180);
                    break;
            }
            // If the decode returned null, this line throws, and the catch returns null.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
        } catch
                (Exception ignored) {
            return null;
        }
        return bitmap;
    }

    private void showThumb(IMChatAdapter.ViewHolder viewHolder, String uuid, Context context) {
        // A non-empty uuid makes showThumbImp decode the cached file at full size instead of
        // scaling it.
        showThumbImp(viewHolder, FileUtil.getCacheFilePath(uuid, conversationId), uuid, context);
    }

    /**
     * An empty uuid means path is a local original, so it is scaled through getThumb; otherwise
     * the cached thumbnail is decoded as is. It returns false when the placeholder is shown, which
     * lets the sender's branch fall back to server images.
     */
    private boolean showThumbImp(IMChatAdapter.ViewHolder viewHolder, String path, String uuid, final Context content) {
        boolean result = true;
        Bitmap bitmap;
        if (TextUtils.isEmpty(uuid)) {
            bitmap = getThumb(path);
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        ImageView imageView = new ImageView(BaseApplication.appContext);
        if (null == bitmap) {
            result = false;
            imageView.setImageResource(R.mipmap.public_default_pic_small);
        } else {
            imageView.setImageBitmap(bitmap);
        }

        RelativeLayout relativeLayout = getBubbleView(viewHolder);
        // Clears the bubble because showThumb runs again after a download and would otherwise add
        // a second image.
        relativeLayout.removeAllViews();
        relativeLayout.addView(imageView);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewActivity.open(content, originalUrl, largeUrl, originalSize, hasOri);//查看原文件
            }
        });
        return result;
    }

    /**
     * The cache key for this image: the IMG type name, an underscore and the server uuid. save
     * appends ".jpg" to it.
     */
    private String getFilename(TIMImage image) {
        return FileUtil.FileType.IMG.name() + "_" + image.getUuid();
    }
}
