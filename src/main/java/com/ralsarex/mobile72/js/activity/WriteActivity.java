/*
 * Composes a short text and submits it either as a mood post or as a guestbook message. It is a
 * guestbook message when the activity starts with the guestbook action, and the target user id
 * comes from the intent. Taps and the back key go through onClick and onKeyDown, which toggle an
 * emoticon grid, open a contact picker for mentions, or ask before leaving unsent text. send
 * copies the text into content and starts writetask, whose background call picks the client method
 * from writetype; a result code of 1 closes the screen. Contacts chosen in the picker come back
 * through the shared ChmobileApplication.chooseAtIds map and are appended to the text in
 * onActivityResult.
 */
package com.ralsarex.mobile72.js.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.activity.base.BaseEditActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WriteActivity extends BaseEditActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  static final String TAG = WriteActivity.class.getSimpleName();
  /**
   * Maximum text length, handed to the base editor through getlimit.
   */
  static final int LIMIT = 140;
  private String content;
  private Face face;
  private EditText mEditView;
  private Button insertemoticon, insertat;
  private GridView gv_mood;
  
  private TextView title;
  private Button titlebtn_cancel, titlebtn_send;
  private MoodAdapter moodAdapter;
  
  private static final int DIALOG_CANCEL = 0;
  private static final int REQUEST_CODE_fORAT = 0;
  
  private long userid=0;
  /**
   * Id-to-name pairs of every user mentioned so far, filled in onActivityResult; each id is stored
   * once even if it is appended to the text again.
   */
  public Map<Long, String> mChooseAtIds = new HashMap<Long, String>();
  
  /**
   * Chooses which client call writetask makes; stays MOOD unless onCreate sees the guestbook
   * action.
   */
  private WRITETYPE writetype = WRITETYPE.MOOD;
  
  public enum WRITETYPE{
    MOOD,GUESTBOOK
  }
  
  /**
   * Ids already copied into mChooseAtIds, used to skip repeats.
   */
  private Set<Long> setIds=new HashSet<Long>();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.write_layout); 
    // Views must be bound before the guestbook branch below sets the title text.
    setupViews(); 
    initedittext();
    face = Face.getinstance(); 
    String action=this.getIntent().getAction();
    if(action!=null && "com.ralsarex.mobile72.js.write.guestbook".equals(getIntent().getAction())){
    	title.setText("写留言");
    	writetype = WRITETYPE.GUESTBOOK;
    	// Guestbook target; defaults to 0 when the extra is missing.
    	userid=this.getIntent().getLongExtra("userid", 0);
    }
  } 
 
  private void setupViews() { 
	mEditView = (EditText) findViewById(R.id.edittext);
	tv_text_limit = (TextView)findViewById(R.id.tv_text_limit);
    insertemoticon = (Button) findViewById(R.id.insertemoticon); 
    insertat=(Button) findViewById(R.id.insertat);
    gv_mood = (GridView) findViewById(R.id.gv_mood);
    title=(TextView)findViewById(R.id.title);
    titlebtn_cancel=(Button)findViewById(R.id.titlebtn_cancel);
    titlebtn_send=(Button)findViewById(R.id.titlebtn_send);
    moodAdapter = new MoodAdapter(this);
    gv_mood.setAdapter(moodAdapter);
    gv_mood.setOnItemClickListener(this); 
    
    mEditView.setOnClickListener(this);
    insertemoticon.setOnClickListener(this);
    insertat.setOnClickListener(this);
    titlebtn_cancel.setOnClickListener(this);
    titlebtn_send.setOnClickListener(this);
  } 
  
  public EditText getedittext() { 
	return mEditView;
  }   
   
  public void onClick(View view) {
    switch (view.getId()) { 
    case R.id.titlebtn_cancel:
      // Empty text leaves at once; any typed text first asks for confirmation through
      // DIALOG_CANCEL.
      if (mEditView.getText().toString() == null
          || mEditView.getText().toString().length() <= 0) {
        finish();
      } else {
        showDialog(DIALOG_CANCEL);
      }
      break;
    case R.id.titlebtn_send: 
      send();
      break;
    case R.id.insertemoticon:
      // The keyboard is closed first, then the grid's visibility flips and openflag is inverted to
      // match it.
      closeInput(view);
      gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
      openflag = openflag ? false : true;
      break; 
    case R.id.insertat: 
    	// Cleared so the picker's result holds only the contacts chosen this time.
    	ChmobileApplication.chooseAtIds.clear();
    	Intent intent=new Intent();
    	intent.setAction("com.ralsarex.mobile72.js.contacts.forat");
    	intent.setClass(WriteActivity.this, FriendgroupActivity.class);
    	startActivityForResult(intent, REQUEST_CODE_fORAT); 
    	break;
    case R.id.edittext: 
      // Tapping the text field hides the grid and resets openflag, so the next emoticon tap opens
      // it again.
      gv_mood.setVisibility(View.GONE); 
      openflag = false;
      break;
     default:
      break;
    }
  }
		
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = true;
    // Only the first back event is handled here; held-key repeats and other keys go to the base
    // class. An open emoticon grid is closed first, so a second back press is needed to leave.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
      if(openflag){
        gv_mood.setVisibility(openflag ? View.GONE : View.VISIBLE);
        openflag = openflag ? false : true;
      }else if (mEditView.getText().toString() == null
          || mEditView.getText().toString().length() <= 0) {
        finish();
      } else {
        showDialog(DIALOG_CANCEL);
      }
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The grid position indexes face.imagename, and face.map turns that name into the drawable id
    // that editInsertBitmap inserts together with the name.
    editInsertBitmap(face.map.get(face.imagename[position]).intValue(), face.imagename[position]);
  }
  
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    case DIALOG_CANCEL:
      CustomDialog customDialog = new CustomDialog(this);
      dialog = customDialog;
      customDialog
          .setCustomTitle("提示")  
          .setMessage("还没有发送，您确定退出吗?")
          .setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Leaving discards any pending picker selection in the shared map.
            	ChmobileApplication.chooseAtIds.clear();
	            finish();
            }
          }).setNegativeButton("取消",
            new DialogInterface.OnClickListener() {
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
   
  private class writetask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();  
      mProgressDialog.setMessage("正在提交..."); 
      mProgressDialog.show();
    }

    @Override
    protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) { 
      // A ClientException dismisses the progress dialog, goes to doError and falls through to
      // null, which onPostExecute reports as a failure.
      try {
        switch (writetype) {
        case MOOD: 
          return ChmobileApplication.client.addMood(WriteActivity.this, content);
        case GUESTBOOK:
          return ChmobileApplication.client.addGuestBook(WriteActivity.this, userid, content);
        }
      } catch (ClientException e) {
        mProgressDialog.dismiss(); 
        doError(e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
      mProgressDialog.dismiss();
      // Only a server result code of 1 counts as sent; null or any other code keeps the screen
      // open with the text intact.
      if (result != null && result.result == 1) {
        AlertUtil.showText(WriteActivity.this, "发送成功!"); 
        finish();
      } else {
        AlertUtil.showText(WriteActivity.this, "发送失败!"); 
      }
      super.onPostExecute(result);
    }
  }
  
  private void send(){
	// Stored in the field because writetask reads content from its background thread.
	content = mEditView.getText().toString(); 
    if(TextUtils.isEmpty(content)){
      AlertUtil.showText(this, "内容不能为空!"); 
    }else{
      // Any earlier writetask is passed to CleanUtil.cancelTask before a new one replaces it in
      // task.
      CleanUtil.cancelTask(task);
      task = new writetask().execute();
    }
  }

@Override
public int getlimit() { 
	return LIMIT;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Each chosen id is appended as "@name(id)", so id 42 gives "@name(42)", even if it was
	// mentioned before; setIds keeps mChooseAtIds to one entry per id.
	if (resultCode == RESULT_OK &&REQUEST_CODE_fORAT==requestCode) { 
		   Editable edit = mEditView.getEditableText();
		   
           Set<Long> keyS  = ChmobileApplication.chooseAtIds.keySet();
           
           for(Iterator<Long>keyI=keyS.iterator();keyI.hasNext();) {
       		   Long key=keyI.next();
           		  edit.append("@"+ChmobileApplication.chooseAtIds.get(key)+"("+key+")");
           		  if(!setIds.contains(key)){
           			  setIds.add(key);
           			  mChooseAtIds.put(key, ChmobileApplication.chooseAtIds.get(key)); 
           		  }
           		  
           } 
		return;
	}
}


}
