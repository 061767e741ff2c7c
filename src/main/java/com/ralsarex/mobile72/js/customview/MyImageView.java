/*
 * Extends ImageView so callers can zoom, pan, rotate and toggle a fill-screen mode by editing a
 * Matrix shown with the MATRIX scale type. Most transforms edit matrix, taken from getImageMatrix
 * on first use, then call center, which maps the bitmap bounds through it, shifts the image to
 * stay centered or flush with the view edges and records whether a left or right edge is reached.
 * The quarter-turn and restore methods edit oldMatrix, captured at construction, and each runs
 * once until rotate clears its flag. setImageBitmap must run first, since it stores the bitmap and
 * sets the pinch limits.
 */
package com.ralsarex.mobile72.js.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.util.LogUtil;

public class MyImageView extends ImageView{
	private Context context;
	private Bitmap bitmap;
	/**
	 * Cumulative pinch scale, changed only by preScaleCenter, onActionUp and resetMatrixAndBitmap;
	 * big, small, full and rotate leave it alone.
	 */
	private float scale = 1f; //当前图像比例
	private float maxScale; //最大比例
	private float minScale; //最小比例
	private float preScale; //前一个比例值
	private Matrix matrix; //控制图像变换用的矩阵
	private Matrix oldMatrix; //控制图像变换用的矩阵
	
	private boolean reachLeft = true;
	private boolean reachRight = true;

	private  int bigCount = 0;
	private  int smallCount = 0;
	private boolean  isleft = false;
	private boolean  isright = false;
	private boolean  haiyuan = false;
	private boolean  isFull = false;
	
	private Bitmap bp = null;

	
	public MyImageView(Context context,AttributeSet attrs){
		
		super(context,attrs);
		this.context = context;
		// oldMatrix is captured once here, and only the quarter-turn, restore and centerOld
		// methods change it.
		oldMatrix = this.getImageMatrix();
	}
	public MyImageView(Context context){
		super(context);
		this.context = context;
		oldMatrix = this.getImageMatrix();
	}
	
	public void setImageBitmap(Bitmap bm){
		super.setImageBitmap(bm);
		this.bitmap = bm;
		// The zoom limit grows with bitmap width: a 2160-pixel bitmap on a 1080-pixel screen gives
		// maxScale 2*2160/1080 = 4, while one no wider than the screen gets 2.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;  //获取屏幕宽度
		if(bm.getWidth()<=screenWidth){
			maxScale = 2f;
		}else{
			maxScale = 2f*bm.getWidth()/screenWidth; 
		}
		
		minScale = 0.5f;
    }
	
	
	private  Bitmap getBitmap(){
    	return bitmap;
    }
	
	/** 进行边界检查并做出修正 */
	private void center(boolean horizontal,boolean vertical){
		if (getBitmap() == null) {
			return ;
		}
		// Maps the bitmap rectangle through matrix to find where it is drawn now. A dimension
		// smaller than the view is centered, and a larger one is pulled flush so no gap shows at
		// an edge; for example, a 600-pixel-high image with top 50 in a 1000-pixel view gets
		// deltaY (1000-600)/2 - 50 = 150.
		RectF rect = new RectF(0,0, getBitmap().getWidth(),
								getBitmap().getHeight());
		
		matrix.mapRect(rect);
		float height = rect.height();
		float width = rect.width();
		
		float deltaX =0, deltaY =0;
		if (vertical) {
			int screenHeight = getHeight();
			if (height < screenHeight){ //如果图片高度小于视图高度(即全显示),则垂直居中显示
				deltaY = (screenHeight - height)/2 - rect.top;
			}else if(rect.top > 0){
				deltaY = -rect.top;
			}else if(rect.bottom < screenHeight){
				deltaY = getHeight() -rect.bottom;
			}
		}
		// reachLeft and reachRight are updated only when horizontal is true; both are true when
		// the whole width fits.
		if (horizontal) {
			int screenWidth = getWidth();
			if (width < screenWidth){
				deltaX = (screenWidth - width)/2 - rect.left;
				reachLeft = true;
				reachRight = true;
			}else if(rect.left > 0){
				deltaX = -rect.left;
				reachLeft = true;
				reachRight = false;
			}else if(rect.right < screenWidth){
				deltaX = screenWidth -rect.right;
				reachLeft = false;
				reachRight = true;
			}else{
				reachLeft = false;
				reachRight = false;
			}
		}
		// The correction goes into matrix only; callers still call setImageMatrix for it to show.
		matrix.postTranslate(deltaX, deltaY);
	}
	
	/** 重置MATRIX和图像 */
	public void resetMatrixAndBitmap(){
		// CENTER_INSIDE lays the image out by itself, ignoring the custom matrix; the matrix field
		// keeps its contents for the next transform.
		setScaleType(ScaleType.CENTER_INSIDE);
		
		scale = 1f; //重置比例
	}
	
	public void preScaleCenter(float scaleFactor,float px,float py){
		if (matrix == null) {
			matrix = getImageMatrix();
		}
		// Scale is updated first and rolled back if out of range: at 1.8 with factor 1.2 and
		// maxScale 2, the new value 2.16 exceeds the limit, so scale returns to 1.8 and the matrix
		// is untouched.
		preScale = scale; //在更新比例前记录下来
		scale *= scaleFactor; //更新比例值
		
		if (scale > maxScale || scale < minScale){ //超过限制范围,恢复原比例值
			scale = preScale;
		}else{
			matrix.preScale(scaleFactor, scaleFactor,px,py); //对当前矩阵进行缩放
			center(true, true); //边界检查矫正
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix); //应用变换后的矩阵
			invalidate(); //刷新
		}
		
	}
	
	public void full(){
		if (matrix == null) {
			matrix = getImageMatrix();
		}
		// getContext() must be a BaseActivity for this cast to succeed.
		Display currentDisplay = ((BaseActivity)getContext()).getWindowManager().getDefaultDisplay(); 
		// bp is captured once, so later calls scale the first bitmap even after setImageBitmap has
		// replaced it with a scaled copy.
		if(bp == null){
			bp = getBitmap();
		}
		int width = bp.getWidth();
		int height = bp.getHeight();
		int w = currentDisplay.getWidth();
		int h = currentDisplay.getHeight();
		
		LogUtil.i("View","w:"+w+",h:"+h+"***width:"+width+",height:"+height);
		// Expands only when the bitmap is smaller than the display in both directions; width and
		// height are scaled separately, so a 400x300 bitmap on a 1080x1920 display is stretched by
		// 2.7 and 6.4.
		if(!isFull && width < w && height < h){
			float scaleWidth = ((float)w)/width;
			float scaleHeight = ((float)h)/height;
			matrix.postScale(scaleWidth, scaleHeight);
			isFull = true;
			center(true, true); //边界检查矫正
			// createBitmap bakes the matrix into a new bitmap, and setImageBitmap then also
			// recomputes maxScale from that bitmap's width.
			Bitmap newbm = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
			setScaleType(ScaleType.MATRIX);
			setImageBitmap(newbm);
			invalidate();
		}else if(isFull){
			// The reverse factors are the inverse ratios, bitmap size over display size, posted
			// onto the same matrix.
			float scaleW = ((float)width)/w;
			float scaleH = ((float)height)/h;
			LogUtil.i("View","scaleH:"+scaleH+",scaleH:"+scaleH);
			matrix.postScale(scaleW,scaleH);
			isFull =false;
			Bitmap newbm = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
			setScaleType(ScaleType.MATRIX);
			setImageBitmap(newbm);
			center(true, true); //边界检查矫正
			invalidate();
		}
	}
	
	public void big(){
		// The counters cap consecutive steps. Starting from 0 and 0, each big call raises bigCount
		// and lowers smallCount, so the test passes at gaps 0, 2 and 4 and then stops after three
		// enlargements; small mirrors this, so the level moves between three steps down and three
		// steps up.
		if(bigCount < smallCount + 5){
		bigCount ++;
		smallCount --;
		if (matrix == null) {
			matrix = getImageMatrix();
		}

		// 1.25 here and 0.8 in small are reciprocals, so one big followed by one small returns to
		// the same size.
		float scaleFactor =1.25f;
		matrix.postScale(scaleFactor, scaleFactor);
		center(true, true); //边界检查矫正
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix); //应用变换后的矩阵
		invalidate(); //刷新
		}
	}

	public void small(){
		if(smallCount < bigCount + 5){
		smallCount ++;
		bigCount --;
		if (matrix == null) {
			matrix = getImageMatrix();
		}
		
		float scaleFactor =0.8f;
		matrix.postScale(scaleFactor, scaleFactor);
		center(true, true); //边界检查矫正
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix); //应用变换后的矩阵
		invalidate(); //刷新
		}
	}
	
	
	public void rotate( float degrees){
		
		if (matrix == null) {
			matrix = getImageMatrix();
		}
		// postRotate without a pivot turns matrix about (0,0), and center then shifts the result
		// back into view.
		matrix.postRotate(degrees);
		center(true, true);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix); //应用变换后的矩阵
		invalidate(); //刷新
		// Clearing the three flags lets zuoheng, youheng and haiyuan each run once more.
		isleft = false;
		isright = false;
		haiyuan = false;
	}
	
	/** Centers the image drawn with oldMatrix in the view. */
	private void centerOld(){
		if (getBitmap() == null) {
			return ;
		}
		RectF rect = new RectF(0,0, getBitmap().getWidth(), getBitmap().getHeight());
		oldMatrix.mapRect(rect);
		// The offset is the gap between the centered position and the current left and top of the
		// mapped rectangle.
		oldMatrix.postTranslate((getWidth() - rect.width())/2 - rect.left, (getHeight() - rect.height())/2 - rect.top);
	}
	
	public void zuoheng(){
		if(!isleft){
		if (matrix == null) {
			matrix = getImageMatrix();
		}
			// postRotate without a pivot rotates about (0,0), so oldMatrix is centered afterwards.
			// This runs at most once until rotate() clears isleft.
			oldMatrix.postRotate(-90);
			centerOld();
		center(true, true);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(oldMatrix); //应用变换后的矩阵
		invalidate(); //刷新
		isleft = true;
		}
	}
	
	public void youheng(){
		if(!isright){
		if (matrix == null) {
			matrix = getImageMatrix();
		}
		// Posts onto the same oldMatrix as zuoheng, so it builds on any turn already applied
		// there.
		oldMatrix.postRotate(90);
		centerOld();
		center(true, true);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(oldMatrix); //应用变换后的矩阵
		invalidate(); //刷新
		isright = true;
		}
	}
	
	public void haiyuan(){
		// Guarded by its own flag, so repeated calls do nothing until rotate clears it.
		if(!haiyuan){
		if (matrix == null) {
			matrix = getImageMatrix();
		}
		// Resetting oldMatrix to the identity removes any earlier turn before it is reapplied.
		oldMatrix.reset();
		center(true, true);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(oldMatrix); //应用变换后的矩阵
		invalidate(); //刷新
		haiyuan = true;
		}
	}
	
	
	public void postTranslateCenter(float dx,float dy){
		if (matrix == null) {
			matrix = getImageMatrix();
		}
		// After a drag, center undoes any move that would open a gap at an edge, and the updated
		// reachLeft and reachRight let the caller see whether the image sits at a side.
		matrix.postTranslate(dx, dy);
		center(true, true); //边界检查矫正
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix); //应用变换后的矩阵
		invalidate(); //刷新
	}
	
	public boolean reachLeftEdge(){
		return reachLeft;
	}
	
	public boolean reachRightEdge(){
		return reachRight;
	}

	public void onActionUp(){
		// Snaps the pinch scale back after a gesture: above maxScale/1.25 it is scaled down to
		// that value, and below 1 it is scaled up to 1. With maxScale 2 and scale 1.9 the cap is
		// 1.6, so the factor is 1.6/1.9, about 0.84; matrix must already exist, so a transform
		// method has to have run first.
		if (scale > maxScale/1.25f){  //超过限制范围,恢复原比例值
			matrix.postScale(maxScale/1.25f/scale, maxScale/1.25f/scale);
			center(true, true); //边界检查矫正
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix); //应用变换后的矩阵
			invalidate(); //刷新
			scale = maxScale/1.25f;
			
		}else if ( scale <1f){ //超过限制范围,恢复原比例值
			
			matrix.postScale(1f/scale, 1f/scale);
			center(true, true); //边界检查矫正
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix); //应用变换后的矩阵
			invalidate(); //刷新
			scale = 1f;
			
		}
		
		
	}
}
