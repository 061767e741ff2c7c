/*
 * Lets the user attach one picture, write a caption with inline face images and @-mentions, pick
 * an album, and upload the result. A picture comes from the camera or the gallery and arrives in
 * onActivityResult. There, saveImage copies it into FileUtil.PHOTO under a fresh name kept in
 * mfilename, and its path is added to photoPaths. PicAdapter then shows either that picture or an
 * add tile. The upload button runs SendTask only once mfilename is set, and SendTask reads the
 * caption, the album and mfilename when it runs.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Album;
import com.ralsarex.mobile72.js.data.model.Result2;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发送照片
 */
public class SendphotoActivityNew extends BaseActivity2 implements AdapterView.OnItemClickListener{

	private EditText etContent;
	private GridView gvPics;
	private GridView gv_mood;
	private MoodAdapter moodAdapter;
	private PicAdapter adapter;
	private AsyncTask<?, ?, ?> task;
	/**
	 * Paths of attached pictures; new pictures are only requested while it holds fewer than
	 * MAX_PIC_NUM entries, so with a limit of 1 index 0 is the only entry.
	 */
	private List<String> photoPaths = new ArrayList<String>();
	/**
	 * Mentioned user names keyed by id, filled from the contact picker result; setIds keeps an id
	 * from being put here twice.
	 */
	public Map<Long,String> mChooseAtIds =new HashMap<Long, String>() ;
	/**
	 * Generated file name of the saved copy inside FileUtil.PHOTO, or null when no picture is
	 * attached; PicAdapter and SendTask both read the picture through this name rather than
	 * through photoPaths.
	 */
	private String mfilename;
  private Set<Long> setIds = new HashSet<Long>();
  private Face face;
  /**
   * True while the face grid is visible; the face button and the back key both flip it.
   */
  private boolean openflag;
  /**
   * Album returned by the album picker; null means none was chosen, and SendTask then sends -1 as
   * the album id.
   */
  private Album album;
  
  private TextView tvalbum;
  
  private static final int PIC_SHOW = 34;
  /**
   * PicAdapter drops the add tile once photoPaths reaches this size.
   */
  private static final int MAX_PIC_NUM = 1;
  private static final int REQUEST_CODE_fORAT = 0;

  /**
   * Shares the value 0 with REQUEST_CODE_fORAT without conflict, since dialog ids and activity
   * request codes are matched in separate callbacks.
   */
  private static final int DIALOG_CANCEL = 0;

  private String content;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v3_send_photo);
	}

	@Override
	protected void initParmas() {
		face=Face.getinstance();
	}

	@Override
	protected void initView() {
		etContent = (EditText) findViewById(R.id.content);
		gvPics = (GridView) findViewById(R.id.pic_grid);
		
		tvalbum = (TextView)findViewById(R.id.photo_album_name);
	}

	@Override
	protected void setView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.upload_button).setOnClickListener(this);
		findViewById(R.id.atlayout).setOnClickListener(this);
		findViewById(R.id.change_photo_album).setOnClickListener(this);
		etContent.setOnClickListener(this);

		adapter = new PicAdapter();
		gvPics.setAdapter(adapter);
		gvPics.setOnItemClickListener(this);
	}
	/**
	 * Camera output file; startTakePhoto points it at a fixed name, and the
	 * REQUEST_CODE_TAKE_PHOTO result copies it to a name from FileUtil.getfilename().
	 */
	private File sdcardTempFile;
	@Override
  public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	  if(parent == gv_mood){
	    editInsertBitmap(face.map.get(face.imagename[position]),face.imagename[position]);
	    
	    
	  }else {
      if (position == photoPaths.size()) {
        if(photoPaths.size()<MAX_PIC_NUM){
          showPhotoChoiceDialog();
        }
      } else {
        Intent intent = new Intent(context, ShuoShuoDeletePic.class);
        intent.putExtra("file_name", photoPaths.get(position));
        startActivityForResult(intent, PIC_SHOW);
      }
    }
    
  }
  
  /**
   * Offers the two entries of R.array.takePhoto_method: entry 0 starts the camera and entry 1 the
   * gallery picker; both results come back through onActivityResult.
   */
  private void showPhotoChoiceDialog() {
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources()
        .getStringArray(R.array.takePhoto_method));
  
    new AlertDialog.Builder(this).setTitle(R.string.takePhoto).setAdapter(adapter, new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0 :
            startTakePhoto();
            break;
          case 1 :
            // REQUEST_LIBRARY_PHOTO is handled in onActivityResult, which copies the picked image.
            startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LIBRARY_PHOTO);
        }
        
      }
    }).create().show();
  }

  /**
   * Inserts the face name at the cursor as text covered by an ImageSpan, so the field shows the
   * picture while getText() still holds the name, and that text is what SendTask uploads.
   */
  public void editInsertBitmap(int id,String name){
    SpannableString ss= new SpannableString(name);
    Drawable d = getResources().getDrawable(id);
    
    // Bounds start at 5,5 and end at the intrinsic size, so a 40x40 drawable is drawn as 35x35,
    // offset by 5 pixels.
    d.setBounds(5, 5, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    ImageSpan span = new ImageSpan(d,  ImageSpan.ALIGN_BASELINE);   
    ss.setSpan(span, 0, name.length(),   Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
  //  SelectionStart 为光标开始的位置
    int index= etContent.getSelectionStart();
    Editable edit=etContent.getEditableText();
    edit.insert(index, ss);
  }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
	     // An empty caption exits at once; any text asks for confirmation first.
	     if(etContent.getText().toString() == null||etContent.getText().toString().length() <= 0){
	        finish();
	     }else{
	       showDialog(DIALOG_CANCEL);
	     }
			break;
		case R.id.change_photo_album:
		   Intent intent1 = new Intent();
		   // Passes the current user and the select-album action so that AlbumActivityNew returns
		   // an album under REQUEST_SELECT_ALBUMS.
		   intent1.putExtra("user", ChmobileApplication.mUser);
       intent1.setClass(context, AlbumActivityNew.class);
       intent1.setAction("com.ralsarex.mobile72.js.photo.selectalbum");
       startActivityForResult(intent1,REQUEST_SELECT_ALBUMS);
			break;
		case R.id.upload_button:
		  // mfilename is set only by saveImage and is reset to null when copying fails or the picture is removed, so this
		  // blocks uploads without a saved picture.
		  if(mfilename==null||mfilename.length()==0){
		    AlertUtil.showText(context, "您没有选择照片！");
		  }else{
		    send();
		  }
			break;
		
		case R.id.face:
		  // Hides the keyboard, then shows the face grid if it was hidden or hides it if it was
		  // shown, and stores the new state in openflag.
		  closeInput(v); 
		  gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
		  openflag = openflag ? false :true;
			break;
		case R.id.atlayout:
		  // Clears the application-wide selection before opening the contact picker, so the
		  // REQUEST_CODE_fORAT result holds only the people picked this time.
		  ChmobileApplication.chooseAtIds.clear();
      Intent intent = new Intent();
      intent.setAction("com.ralsarex.mobile72.js.contacts.forat");
      intent.setClass(this, FriendgroupActivity.class);
      startActivityForResult(intent, REQUEST_CODE_fORAT);
		  break;
		default:
			break;
		}
	}

	private void send() {
		// Cancels any earlier SendTask through CleanUtil before starting a new one, so task always
		// refers to the latest upload.
		CleanUtil.cancelTask(task);
		task = new SendTask().execute();
	}
	
	public void closeInput(View v){
    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(  
        Context.INPUT_METHOD_SERVICE);  
    // Hides the keyboard only when the input method reports it is active, using the tapped view's
    // window token.
    if (imm.isActive()) {   
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);   
      
    }   
  
}
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
     boolean ret = true;
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
          if (openflag) {
            gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
            openflag = openflag ? false :true;
          } else{
            if(!TextUtils.isEmpty(etContent.getText())){
              showDialog(DIALOG_CANCEL);
            }else{
              finish();
            }
          }
      
      } else {
          ret = super.onKeyDown(keyCode, event);
      }
      return ret;
  }
	@Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_CANCEL:
      
        CustomDialog customDialog = new CustomDialog(context);
        dialog = customDialog;
        customDialog.setCustomTitle("提示").setMessage("还没有发送，您确定退出吗?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ChmobileApplication.chooseAtIds.clear();
            finish();
          }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

	@Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only OK results are handled, so a cancelled camera, gallery or picker leaves the screen
    // unchanged.
    if (resultCode == Activity.RESULT_OK) {
    	switch (requestCode) {
    	case REQUEST_CODE_fORAT:
      Editable editable =etContent.getEditableText();
      
        Set<Long> keyS=ChmobileApplication.chooseAtIds.keySet();
        // Appends one "@name(id)" token per selected contact; for example, id 42 becomes
        // "@name(42)" using the name stored for it. The text is appended on every return, while
        // mChooseAtIds gains only ids not yet in setIds.
        for (Iterator<Long> iterator = keyS.iterator();iterator.hasNext();) {
          Long key = iterator.next();
          editable.append("@"+ChmobileApplication.chooseAtIds.get(key)+"("+key+")") ;
          if(!setIds.contains(key)){
            setIds.add(key);
            mChooseAtIds.put(key, ChmobileApplication.chooseAtIds.get(key));
          }
        }
    	  break;
    	case REQUEST_LIBRARY_PHOTO:
        saveImage(data.getData());
        adapter.notifyDataSetChanged();
        // Adds the path only when saveImage succeeded; on failure it has reset mfilename to null.
        if (mfilename != null) {
          photoPaths.add(FileUtil.PHOTO+"/"+mfilename);
        }
    		break;
    	case REQUEST_CODE_TAKE_PHOTO: {  
        //将临时文件复制到目标文件夹   
        if(sdcardTempFile != null && sdcardTempFile.exists()) {  
            saveImage(Uri.fromFile(sdcardTempFile));  
        }  
        if (mfilename != null) {
          photoPaths.add(FileUtil.PHOTO+"/"+mfilename);  
        }
        adapter.notifyDataSetChanged();  
        break;
    	}  
    	
    	case REQUEST_SELECT_ALBUMS:
          // The picked album replaces any earlier choice, and its name is shown.
          album = (Album) data.getSerializableExtra("album");
          tvalbum.setText(album.albumname);
        break;
    	case PIC_SHOW:
    		// An OK result from the preview removes the attached picture, which is index 0 since
    		// there is at most one. Clearing mfilename blocks upload and brings back the add tile.
    		photoPaths.remove(0);
    		mfilename = null;
        adapter.notifyDataSetChanged();
    		break;
			
			default :
				break;
    	}
    }
  }

  /**
   * Opens the content through the content resolver and copies it to FileUtil.PHOTO under a name
   * from FileUtil.getfilename() plus ".jpg". It then calls BitmapUtil.compress on the copy with
   * 480 and 60. mfilename is set before copying, so a failed open or copy shows a toast and resets
   * it to null.
   */
  private void saveImage(Uri uri) {  
    try {
      InputStream myInput = SendphotoActivityNew.this.getContentResolver().openInputStream(uri);
      mfilename = FileUtil.getfilename() + ".jpg";
      File file = new File(FileUtil.PHOTO, mfilename);
      FileUtil.copy(myInput, file);
      int bitmapsize = 480;
      BitmapUtil.compress(file, bitmapsize, 60);
    } catch (FileNotFoundException e) {
      Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
      mfilename = null;
    } catch (IOException e) {
      Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
      mfilename = null;
    }
  }
  
  private static final int REQUEST_CODE_TAKE_PHOTO = 11;  
  /** 
   * 用拍照的方式获取图片 
   */  
  private void startTakePhoto() {
    
    // Fixed name reused on every capture; the camera writes the full image here through
    // EXTRA_OUTPUT.
    sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");  
    /** 
     * 以下是调用原生相机 
     * MediaStore.ACTION_IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE" 
     */  
    boolean sdCardExist = Environment.getExternalStorageState().equals(  
            Environment.MEDIA_MOUNTED);    //这里比较好理解，就是获取SD卡的状态  
          
    // Launches the camera only when external storage is mounted; otherwise a toast is shown and no
    // request is made.
    if(sdCardExist){
    	Uri uri = Uri.fromFile(sdcardTempFile);  
    	Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");  
    	imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);  
    	imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);  
    	startActivityForResult(imageCaptureIntent, REQUEST_CODE_TAKE_PHOTO);  
    }else{
    	Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
    }
  }

	/**
	 * Shows the attached picture plus an add tile while below MAX_PIC_NUM. With the limit of 1,
	 * getCount is 1 both for an empty list (add tile only) and for one picture (no add tile).
	 */
	private class PicAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (photoPaths.size() == MAX_PIC_NUM) {
				return photoPaths.size();
			}
			return photoPaths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shuoshuo_pic_grid_item, null);
			}
			// Position photoPaths.size() is the add tile; any other position decodes the file
			// named by mfilename, which is the single attached picture. A failed read only prints
			// the stack trace.
			if (position == photoPaths.size()) {
				ImageView img = (ImageView) convertView.findViewById(R.id.img);
				img.setImageResource(R.drawable.shuoshuo_pic_add_sel);
			} else {
				try {
					FileInputStream fis = new FileInputStream(FileUtil.PHOTO+"/"+mfilename);
					ImageView img = (ImageView) convertView.findViewById(R.id.img);
					img.setImageBitmap(BitmapFactory.decodeStream(fis));
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	private class SendTask extends AsyncTask<Void, Void, Result2> {

		@Override
		protected Result2 doInBackground(Void... params) {
			Result2 result = null;
			try {
			  // With no album chosen, the upload sends -1 as the album id.
			  long albumId = (album == null) ? -1 : album.albumid;
			  result = ChmobileApplication.client.uploadPhotoV2(context, etContent.getText().toString(), albumId, FileUtil.PHOTO+File.separator+mfilename);
			} catch (Exception e) {
				// Any exception becomes a null result, which is then passed to
				// Result2.checkResult.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result2 result) {
			mProgressDialog.dismiss();
			if (Result2.checkResult(context, result)) {
				AlertUtil.showText(context, "上传成功!");
				// Marks four other screens as changed before finishing; the progress dialog is
				// dismissed whatever the outcome.
				UserSpaceActivity.hasChanged=true;
				ClassDynamicActivity.hasChanged = true;
				AlbumDetailActivity.hasChanged = true;
				AlbumActivityNew.hasChanged = true;
				finish();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在上传...");
			mProgressDialog.show();
			super.onPreExecute();
		}
	}
}
