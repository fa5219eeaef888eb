package sdk.webview.fmc.com.fmcsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 画笔View
 */
public class PaintView extends View {

	Context mContext;
	// 决定是否初始化画布
	private boolean initialized;
	/**
	 * Becomes true once a stroke is drawn or a signed image is set, and clear() resets it (a signed
	 * image is stamped anew). isMark() exposes it so callers can tell whether anything was drawn.
	 */
	private boolean mark;
	// 是否加时间水印，清空后也重新加上
	private boolean sign;
	// 初始X坐标值
	private float cur_x;
	// 初始Y坐标值
	private float cur_y;
	// 画笔
	private Paint paint;
	// 新建Path组件
	private Path path;
	// 缓存画布
	private Canvas cacheCanvas;
	// 缓存画布组件
	private Bitmap cachebBitmap;
	private Bitmap bitmap;
	// 画笔颜色
	private int paintColor = Color.BLACK;

	// 构造方法
	public PaintView(Context context) {
		super(context);
		this.mContext = context;
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public Bitmap getCachebBitmap() {
		return cachebBitmap;
	}

	// 清空画板
	public void clear() {
		// cacheCanvas only exists after the first onDraw, so clear() does nothing before then.
		if (cacheCanvas != null) {
			mark = false;
			// 用画笔在白色背景进行空白笔刷，既是起到橡皮擦的作用。
			cacheCanvas.drawPaint(paint);
			// setPaintColor only stores the field, so the colour is re-applied here.
			paint.setColor(paintColor);
			if (bitmap != null) {
				// With a base image set, the cache becomes a fresh copy scaled to the view, which
				// drops all strokes.
				setBitmap(bitmap, sign);
			} else {
				cacheCanvas.drawColor(Color.WHITE);
			}
			invalidate();// 刷新视图
		}
	}

	// 测量调用
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置测量宽高
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * This runs lazily from the first onDraw, because the measured size is only known after
	 * layout. Bitmap.createBitmap throws if the width or height is 0.
	 */
	private void init() {
		//初始化
		paint = new Paint();//新建一个画笔
		paint.setAntiAlias(true);//抗锯齿
		paint.setStrokeWidth(5);//线条宽度
		paint.setStyle(Paint.Style.STROKE);//空心样式
		paint.setColor(paintColor);
		path = new Path();//新建路径

		// If setBitmap ran before the first draw, the supplied image scaled to the view is used
		// instead of a blank white page.
		if(cachebBitmap == null){
			//初始化缓存图片
			cachebBitmap = Bitmap.createBitmap(
					getMeasuredWidth(),//图片宽度
					getMeasuredHeight(),//图片高度
					Bitmap.Config.ARGB_8888);//图片格式
			//初始化缓存画布
			cacheCanvas = new Canvas(cachebBitmap);
			cacheCanvas.drawColor(Color.WHITE);
		}else{
			cacheCanvas = new Canvas(getBitmap());
		}
		initialized = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(!initialized)
			init();

		//将缓存图片画到画布上
		canvas.drawBitmap(cachebBitmap, 0, 0, null);
		// The stroke in progress is drawn over the cache so it shows while the finger moves. It is
		// committed to the cache on ACTION_UP.
		canvas.drawPath(path, paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//获取事件的X、Y坐标
		float pos_x = event.getX();
		float pos_y = event.getY();

		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN://手指落下
				cur_x = pos_x;
				cur_y = pos_y;
				path.moveTo(pos_x, pos_y);
				break;
			case MotionEvent.ACTION_MOVE://移动
				// The control point is the previous touch point, which is also where the path
				// ends. Each segment therefore runs from the last position to the new one.
				path.quadTo(cur_x, cur_y, pos_x, pos_y);

				cur_x = pos_x;
				cur_y = pos_y;
				//标记写字
				mark = true;
				break;
			case MotionEvent.ACTION_UP://手指抬起
				// The finished stroke is written into the cache bitmap and the path is reset, so
				// the stroke survives later redraws.
				cacheCanvas.drawPath(path, paint);
				path.reset();
				break;
			default:
				break;
		}

		invalidate();//刷新视图

		// Returning true claims the gesture so that the MOVE and UP events are delivered here.
		return true;
	}

	public boolean isMark() {
		return mark;
	}

	/**
	 * The cache is replaced by a copy scaled to fit the measured size, keeping the aspect ratio.
	 * For example, a 400x200 image in an 800x600 view is scaled 2.0 both ways, to 800x400.
	 */
	private Bitmap getBitmap() {
		float scale = Math.min((float) getMeasuredWidth() / cachebBitmap.getWidth(), (float) getMeasuredHeight() / cachebBitmap.getHeight());
		cachebBitmap = scaleBitmap(mContext, cachebBitmap, cachebBitmap.getWidth() * scale, cachebBitmap.getHeight() * scale);
		return cachebBitmap;
	}

	/**
	 * The original bitmap is kept so that clear() can restore it. With isSign, the current time is
	 * stamped in red at 20px, 200px in from the right edge and 35px above the bottom, and the view
	 * counts as drawn. After the first draw the copy is scaled to the view at once and takes the
	 * strokes that follow.
	 */
	public void setBitmap(Bitmap bitmap, boolean isSign) {
		this.cachebBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (isSign) {
			Canvas canvas = new Canvas(this.cachebBitmap);
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String stringDate = format.format(date);
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(20);
			paint.setColor(Color.RED);
			canvas.drawText(stringDate, cachebBitmap.getWidth()-200, cachebBitmap.getHeight()-35, paint);
			this.mark = true;
		}
		this.sign = isSign;
		this.bitmap = bitmap;
		if (initialized) {
			// 初始化缓存画布
			cacheCanvas = new Canvas(getBitmap());
			invalidate();
		}
	}

	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
	}

	/**
	 * 缩放图片
	 *
	 * @param context
	 * @param map
	 * @param imageWidth
	 * @param imageHeight
	 * @return
	 */
	public static Bitmap scaleBitmap(Context context, Bitmap map, float imageWidth,
									 float imageHeight) {
		// Returns null when map is null or when scaling throws.
		Bitmap comBitmap = null;
		try {
			if (null != map) {
				int width = map.getWidth();
				int height = map.getHeight();
				Matrix matrix = new Matrix();
				float scaleWidht = 1.0f;
				float scaleHeight = 1.0f;
				scaleWidht = imageWidth / width;
				scaleHeight = imageHeight / height;
				matrix.postScale(scaleWidht, scaleHeight);
				comBitmap = Bitmap.createBitmap(map, 0, 0, width, height,
						matrix, true);
			}
		} catch (Exception e) {
			comBitmap = null;
			e.printStackTrace();
		}

		return comBitmap;
	}


	/**
	 * 根据路径解码bitmap文件
	 *
	 * @param pathName
	 * @param opts
	 * @return
	 */
	public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
		// Returns null when the file is missing, cannot be read or cannot be decoded. The stream
		// is closed in every case.
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(pathName);
			bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
