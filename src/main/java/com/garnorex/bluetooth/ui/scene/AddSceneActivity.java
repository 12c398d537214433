/*
 * Hosts the screens for building or editing a lighting scene and, on save, pushes the scene to
 * each mesh device one command at a time. The open* methods swap fragments in. The title bar's
 * back and done buttons and the hardware back key are forwarded to whichever fragment is shown.
 * saveScene checks for offline devices and full scene tables, then sureSaveScene or deleteScene
 * fill taskLists with SceneTask entries. startTask runs one entry, the handler schedules a
 * read-back query and a timeout, and performed() inspects each reply to advance or repeat; after
 * the last entry the handler records or removes the scene in SceneManage and closes the activity.
 */
package com.garnorex.bluetooth.ui.scene;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garnorex.ble.library.bean.Device;
import com.garnorex.ble.library.bean.Scene;
import com.garnorex.ble.library.bean.SceneDevice;
import com.garnorex.ble.library.manage.CtrlDeviceHandler;
import com.garnorex.ble.library.manage.DeviceMange;
import com.garnorex.ble.library.manage.SceneManage;
import com.garnorex.ble.library.utils.XlinkUtils;
import com.garnorex.ble.library.view.CustomDialog;
import com.garnorex.bluetooth.MyApplication;
import com.garnorex.bluetooth.R;
import com.garnorex.bluetooth.ui.BaseFragment;
import com.garnorex.bluetooth.ui.BaseFragmentActivity;
import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener for the title bar buttons and EventListener<String> to receive
 * the scene and alarm replies that performed() turns into queue progress.
 */
public class AddSceneActivity extends BaseFragmentActivity implements View.OnClickListener,EventListener<String>{
	private TextView titleView,titleDone;
	private AddSceneFragment addSceneFragment;
	private SceneDeviceFragment sceneDeviceFragment;
	private SceneRoomDeviceFragment sceneRoomDeviceFragment;
	private SelectSceneTimeFragment selectSceneTimeFragment;
	private EditActionFragment editActionFragment;
	/**
	 * The scene being created or edited; its getSceneId() is the id every device command and every
	 * reply check uses.
	 */
	public Scene scene;
	/**
	 * True only when a scene arrived in the intent; it selects the edit branches of saveScene and
	 * sureSaveScene and the edit title.
	 */
	public boolean isEditScene;
	/**
	 * Allocated only by initList, so they stay null for a new scene; addList and deleteList are
	 * rebuilt on each saveScene and again in sureSaveScene.
	 */
	private ArrayList<SceneDevice> originalActions,addList,deleteList;
	/**
	 * dialog is kept in a field so the anonymous listener of the scene-limit dialog can dismiss
	 * it; progressDialog is dismissed in onDestroy.
	 */
	private Dialog progressDialog,dialog;
	/**
	 * Number of queued tasks and the key the next addTask uses; sureSaveScene resets it to 0
	 * before building a queue.
	 */
	private int totalTask;
	/**
	 * Values of SceneTask.actionType; startTask picks the device command from them and performed
	 * picks the reply check.
	 */
	public static final int ADD_SCENE=1, ADD_ALARM=2, DELETE_SCENE=3, DELETE_ALARM=4, MODIFY_SCENE=5, MODIFY_ALARM = 6;
	/**
	 * The task most recently started; performed compares replies against it and startTask uses it
	 * to spot a repeat of the same task.
	 */
	private SceneTask currentSceneTask;
	/**
	 * Key in taskLists of currentSceneTask; the timeout repeats this index and Type_Next_Task
	 * moves past it.
	 */
	private int currentTaskIndex;
	/**
	 * Message codes for handler: finish, the two read-back queries, the reply timeout and an
	 * unconditional step to the next task.
	 */
	private final int Type_Finish = 100;
	private final int Type_Query_Scene = 101;
	private final int Type_Query_Alarm = 102;
	private final int Type_Query_Overtime = 103;
	private final int Type_Next_Task = 104;
	/**
	 * Built with no looper argument during activity construction, so its messages run on the
	 * thread that created the activity. Type_Query_Scene reads this scene back from the current
	 * task's device so performed can check the result.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == Type_Query_Scene){
				CtrlDeviceHandler.querySceneOfDevice(currentSceneTask.device.getMeshAddress(), scene.getSceneId());
			}else if(msg.what == Type_Query_Alarm){
				// Asks for the alarm whose timer id the device links to this scene, so the reply
				// can be matched in performed.
				CtrlDeviceHandler.getAlarm(currentSceneTask.device.getMeshAddress(), currentSceneTask.device.getTimerIdBySceneId(scene.getSceneId()));
			}else if(msg.what == Type_Finish){
				// Reached once startTask runs past the last task, or directly when sureSaveScene
				// queued nothing; a confirmed deletion removes the scene, any other run stores it
				// through add(scene, true), for new and edited scenes alike.
				if(isDeleteScene){
					SceneManage.getInstance().remove(scene);
				}else{
					SceneManage.getInstance().add(scene, true);
				}
				finish();
			}else if(msg.what == Type_Query_Overtime){
				// No reply cancelled this within 1200 ms of the command; restarting the same index
				// finds the same task object, so startTask treats it as a second attempt.
				Log.e("--->>>----", "--->>>---Type_Query_Overtime-:" + currentTaskIndex);
				startTask(currentTaskIndex);
			}else if(msg.what == Type_Next_Task){
				// Posted only by a second attempt, 1000 ms after resending, to move on without
				// checking the reply.
				startTask(currentTaskIndex + 1);
			}
		};
	};
	private IntentFilter intentFilter = new IntentFilter();;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_layout);
		initWidget();
		
		// A scene passed in the intent means edit mode. Without one, a new scene is created and
		// originalActions, addList and deleteList remain null.
		scene = (Scene)getIntent().getSerializableExtra("EXTRA_DATA");
		if(scene==null){
			scene = new Scene();
		}else{
			isEditScene = true;
			initList();
		}
		
		// intentFilter is a field, so the guard keeps the action from being added twice to the
		// same filter.
		if(!intentFilter.hasAction("ACTION_NOTIFICATION")){
			intentFilter.addAction("ACTION_NOTIFICATION");
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
		
		// Both events reach performed(); the listener is removed again in onDestroy.
		MyApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_ALARM", this);
		MyApplication.getApp().addEventListener("com.telink.bluetooth.light.EVENT_GET_SCENE", this);
		// The scene form is the first screen shown, for both new and edited scenes.
		openAddSceneFg();
	}
	
	/**
	 * Each ACTION_NOTIFICATION local broadcast asks the fragment in currentViewFr to refresh its
	 * device views; the cast requires every shown fragment to extend BaseFragment.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ACTION_NOTIFICATION")) {
				((BaseFragment)currentViewFr).deviceUpdateView();
			}
		}
	};
	
	/**
	 * Hides the controller tab bar and wires the back and done title buttons to onClick.
	 */
	private void initWidget(){
		findViewById(R.id.controller_tabbar).setVisibility(View.GONE);
		titleView = (TextView)findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(this);
		titleDone = (TextView)findViewById(R.id.done);
		titleDone.setOnClickListener(this);;
	}
	
	/**
	 * Set only when the user confirms deleteScene; the Type_Finish handler reads it to remove
	 * rather than store the scene.
	 */
	private boolean isDeleteScene;// 是否删除情景
	/**
	 * Creates the AddSceneFragment once and reuses it; the title depends on isEditScene, and done
	 * is shown as a blue 'complete' button.
	 */
	public void openAddSceneFg(){
		
		if(addSceneFragment==null)addSceneFragment=new AddSceneFragment();
		if(isEditScene){
			titleView.setText(R.string.edit_scene);
		}else{
			titleView.setText(R.string.create_scene);
		}
		titleDone.setText(R.string.complete);
		titleDone.setTextColor(Color.rgb(78, 161, 227));
		titleDone.setVisibility(View.VISIBLE);
		replaceViewFragment2(addSceneFragment, addSceneFragment.getClass().getName());
	}
	
	/**
	 * Takes the snapshot used to diff edits. originalActions keeps the original action list, and the copy
	 * calls record the original state that isUpdate and isTimerSceneOld compare against.
	 */
	public void initList(){
		
		scene.copy();
		for(int i=0;i<scene.getDeviceIdList().size();i++){
			scene.getDeviceIdList().get(i).copy();
		}
		addList = new ArrayList<SceneDevice>();
		deleteList = new ArrayList<SceneDevice>();
		originalActions=new ArrayList<SceneDevice>();
		// Holds the same SceneDevice objects in a separate list; adding or removing actions in the
		// scene leaves it unchanged, which is what lets saveScene find added and removed actions.
		originalActions.addAll(scene.getDeviceIdList());
	}
	
	/**
	 * Shows the time picker, reusing one cached fragment, again with a blue 'complete' done
	 * button.
	 */
	public void openSetTimeFragment(){
		if(selectSceneTimeFragment==null)selectSceneTimeFragment = new SelectSceneTimeFragment();
		titleView.setText(R.string.time);
		titleDone.setText(R.string.complete);
		titleDone.setTextColor(Color.rgb(78, 161, 227));
		titleDone.setVisibility(View.VISIBLE);
		replaceViewFragment2(selectSceneTimeFragment, selectSceneTimeFragment.getClass().getName());
	}
	
	/**
	 * Both action pickers reuse a cached fragment and hide the done button.
	 */
	public void openAddActionFg(){
		if(sceneDeviceFragment==null)sceneDeviceFragment = new SceneDeviceFragment();
		titleView.setText(R.string.add_action);
		titleDone.setVisibility(View.GONE);
		replaceViewFragment2(sceneDeviceFragment, sceneDeviceFragment.getClass().getName());
	}
	
	public void openSceneRoomDeviceFg(){
		if(sceneRoomDeviceFragment==null)sceneRoomDeviceFragment = new SceneRoomDeviceFragment();
		titleView.setText(R.string.add_action);
		titleDone.setVisibility(View.GONE);
		replaceViewFragment2(sceneRoomDeviceFragment, sceneRoomDeviceFragment.getClass().getName());
	}
	
	/**
	 * A fresh EditActionFragment is built each time so its arguments carry this device and action;
	 * EXTRA_DATA tells it whether an existing action is edited (done reads 'complete') or a new
	 * one is added (done reads 'add').
	 */
	public void openEditActionFg(Device device, SceneDevice sceneDevice, boolean isEditAction){
		editActionFragment = new EditActionFragment();
		titleView.setText(device.getName());
		titleDone.setVisibility(View.VISIBLE);
		if(isEditAction){
			titleDone.setText(R.string.complete);
		}else{
			titleDone.setText(R.string.add);
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("EXTRA_DATA", isEditAction);
		bundle.putSerializable("EXTRA_POJO", device);
		bundle.putSerializable("EXTRA_POJO_SCENE_DEVICE", sceneDevice);
		editActionFragment.setArguments(bundle);
		replaceViewFragment2(editActionFragment, editActionFragment.getClass().getName());
	}
	
	@Override
	public void onClick(View v) {
		// Title bar buttons delegate to the shown fragment, which decides what back and done mean
		// on each screen.
		switch (v.getId()) {
		case R.id.back:
			((BaseFragment)currentViewFr).back();
			break;
		case R.id.done:
			((BaseFragment)currentViewFr).doneClick(v);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = true;
		 // The back key goes to the fragment's back() and super is skipped, so the activity does
		 // not close on its own; other keys get default handling.
		 if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){   
			 ((BaseFragment)currentViewFr).back(); 
			 isBack = false; 
		 }   
		 if(isBack){
			 return super.onKeyDown(keyCode, event);   
		 }else{
			 return isBack;  
		 }
	}
	
	/**
	 * Pre-save checks, then sureSaveScene. An offline device gives a confirm dialog whose OK still
	 * saves; a device that would exceed 16 scenes gives a dialog that only closes, so nothing is
	 * saved. Offline wins when both apply, because the offline flag is tested first.
	 */
	public void saveScene(final String name){
		// Defaults; only the offline branch replaces them, so the limit dialog shows the tips
		// title with the collected device names.
		String alert=getString(R.string.sure_del_room);
		String title=getString(R.string.tips);
		StringBuffer alertSB = new StringBuffer();
		boolean isHadOffline = false;
		boolean isOutOfBounds = false;
		if(isEditScene){// 编辑情景
			// A shallow copy of the action list, so the removeAll calls below leave the scene's
			// own list intact.
			ArrayList<SceneDevice> listAction = (ArrayList<SceneDevice>) scene.getDeviceIdList().clone();
            addList.clear();
            // Builds the difference against the original snapshot in originalActions. addList holds actions
            // that are new, deleteList holds actions that were removed, and what remains in
            // listAction are the kept actions. contains relies on SceneDevice equality.
            for (int i = 0; i < listAction.size(); i++) {
                SceneDevice sceneDevice=listAction.get(i);
                if(!originalActions.contains(sceneDevice)) {
                addList.add(sceneDevice);
            }
            }
            deleteList.clear();
            for(int i=0;i<originalActions.size();i++){
			SceneDevice sceneDevice=originalActions.get(i);
			if(!listAction.contains(sceneDevice))deleteList.add(sceneDevice);
            }
            listAction.removeAll(deleteList);
            listAction.removeAll(addList);
            // Removed actions are checked for offline devices before added ones; the first offline
            // hit stops the search.
            for(int i=0;i<deleteList.size();i++){
			Device device=DeviceMange.getInstance().getDeviceByMesh(deleteList.get(i).getDeviceMeshId());
			if(device != null && device.getConnectionStatus() == ConnectionStatus.OFFLINE){
				title = getString(R.string.had_offline_device);
				alert = getString(R.string.had_offline_save_device_content);
				isHadOffline = true;
				break;
			}
    	  }
          if(!isHadOffline){
        	  // Only actions being added can push a device past its limit, so only addList is
        	  // checked against the 16-scene count. For example, adding actions on an online
        	  // device already holding 16 scenes and on one holding 3 puts only the first device's
        	  // name in alertSB and blocks the save.
        	  for(int i=0;i<addList.size();i++){
  			Device device=DeviceMange.getInstance().getDeviceByMesh(addList.get(i).getDeviceMeshId());
  			if(device != null && device.getConnectionStatus() == ConnectionStatus.OFFLINE){
  				title = getString(R.string.had_offline_device);
  				alert = getString(R.string.had_offline_save_device_content);
  				isHadOffline = true;
  				break;
  			}else if(device != null && device.getSceneCount() >= 16){
				alertSB.append(device.getName()).append(getString(R.string.upper_limit_reached)).append("\n");
				isOutOfBounds = true;
			}
  			
            }
         }
            // Kept actions matter only when the scene changed in a way that touches every device:
            // a switch between timed and plain, or new alarm settings on a timed scene; then every
            // current action's device is checked for being offline.
            if(!isHadOffline && scene.isUpdate()){ //是否修改过情景
            	if(scene.isTimerSceneOld() != scene.isTimerScene()){    // 定时变普通 or 普通变定时
            		ArrayList<SceneDevice> deviceIdList = (ArrayList<SceneDevice>) scene.getDeviceIdList().clone();
            		for (int i = 0; i < deviceIdList.size(); i++) {
                        Device device=DeviceMange.getInstance().getDeviceByMesh(deviceIdList.get(i).getDeviceMeshId());
                        if (device != null && device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
    						title = getString(R.string.had_offline_device);
    						alert = getString(R.string.had_offline_save_device_content);
    						isHadOffline = true;
    						break;
    					}
                    }
            	}else{  //定时情景
            		if(scene.isTimerScene() && scene.isChangeAlarm()){    //闹钟属性是否改变
                		ArrayList<SceneDevice> deviceIdList = (ArrayList<SceneDevice>) scene.getDeviceIdList().clone();
                		for (int i = 0; i < deviceIdList.size(); i++) {
                            Device device=DeviceMange.getInstance().getDeviceByMesh(deviceIdList.get(i).getDeviceMeshId());
                            if (device != null && device.getConnectionStatus() == ConnectionStatus.OFFLINE) {
        						title = getString(R.string.had_offline_device);
        						alert = getString(R.string.had_offline_save_device_content);
        						isHadOffline = true;
        						break;
        					}
                        }
                	}
            	}
            }
            // Confirming goes ahead with sureSaveScene; tasks for offline devices are later
            // skipped by startTask.
            if(isHadOffline){
    			CustomDialog.createErrorDialog(AddSceneActivity.this, title, alert, getString(R.string.canel_text) ,null ,
    					getString(R.string.definite_text), new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						sureSaveScene(name);
    					}
    				}).show();
    		}else if(isOutOfBounds){
    			// The limit dialog has a single button that just dismisses it, so the save does
    			// not run.
    			dialog = CustomDialog.createErrorDialog(AddSceneActivity.this, title, alertSB.toString(), new View.OnClickListener() {
        			@Override
        		public void onClick(View v) {
        			dialog.dismiss();
        		}
            });
    			dialog.show();
    		  }else{
    			sureSaveScene(name);
    		  }
		}else{//添加情景
			// For a new scene every action is being added, so each device is checked for offline
			// and for the 16-scene limit in one pass.
			for(int i=0;i<scene.getDeviceIdList().size();i++){
				Device device=DeviceMange.getInstance().getDeviceByMesh(scene.getDeviceIdList().get(i).getDeviceMeshId());
				if(device != null){
					Log.e("devuser", "name = " + device.getName() + " sceneCount = " + device.getSceneCount());
				}
				if(device != null && device.getConnectionStatus() == ConnectionStatus.OFFLINE){
					title = getString(R.string.had_offline_device);
					alert = getString(R.string.had_offline_save_device_content);
					isHadOffline = true;
					break;
				}else if(device != null && device.getSceneCount() >= 16){
					alertSB.append(device.getName()).append(getString(R.string.upper_limit_reached)).append("\n");
					isOutOfBounds = true;
				}
			}
			if(isHadOffline){
				CustomDialog.createErrorDialog(AddSceneActivity.this, title, alert, getString(R.string.canel_text) ,null ,
						getString(R.string.definite_text), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sureSaveScene(name);
						}
					}).show();
			}else if(isOutOfBounds){
				dialog = CustomDialog.createErrorDialog(AddSceneActivity.this, title, alertSB.toString(), new View.OnClickListener() {
        			@Override
        		public void onClick(View v) {
        			dialog.dismiss();
        		}
            });
			dialog.show();
		}else{
			sureSaveScene(name);
		}
		}
    }
	
	/**
	 * Builds the task queue and starts it. Device scene counts are adjusted and saved locally
	 * before any command is sent, so they change even if commands later fail.
	 */
	private void sureSaveScene(String name){ //保存情景 
		// An empty action list sends nothing and keeps the screen open with a hint.
		if(scene.getDeviceIdList().isEmpty()){
			XlinkUtils.shortTips(getString(R.string.add_action_tips));
		}else{
			// Resets the queue position; the non-cancelable progress dialog stays up until
			// onDestroy dismisses it.
			totalTask = 0;//初始化任务
			currentTaskIndex = 0;
			progressDialog = CustomDialog.createProgressDialog(this, getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
			if(isEditScene){//编辑情景
				// The diff is rebuilt here, and each added or removed action raises or lowers its
				// device's stored scene count by one.
				ArrayList<SceneDevice> listAction = (ArrayList<SceneDevice>) scene.getDeviceIdList().clone();
				addList.clear();
				deleteList.clear();
				for(int i=0;i<listAction.size();i++){    //添加属性
					SceneDevice sceneDevice=listAction.get(i);
					if(!originalActions.contains(sceneDevice)){
						addList.add(sceneDevice);
						Device device=DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
						device.setSceneCount(device.getSceneCount() + 1);
						DeviceMange.getInstance().saveDevices(device);
					}
				}
				for(int i=0;i<originalActions.size();i++){    //删除属性
					SceneDevice sceneDevice=originalActions.get(i);
					if(!listAction.contains(sceneDevice)){
						deleteList.add(sceneDevice);
						Device device=DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
						if(device != null){
							device.setSceneCount(device.getSceneCount() - 1);
							DeviceMange.getInstance().saveDevices(device);
						}
					}
				}
				listAction.removeAll(deleteList);    //listAction 只保留原有且未删除的动作
				listAction.removeAll(addList);    
				// With no change to the scene itself, only the name is stored locally and no
				// device command is sent.
				if(!scene.isUpdate()){
					scene.setName(name);
					SceneManage.getInstance().add(scene, true);
					finish();
					return;
				}
				scene.setName(name);
				// The queue depends on whether the scene switched between timed and plain, and
				// which way. Example: a plain scene with actions A and B becomes timed, B is
				// removed, C is added and A is unchanged; the queue is 0 DELETE_SCENE B, 1
				// ADD_ALARM A, 2 ADD_SCENE C, 3 ADD_ALARM C.
				if(scene.isTimerSceneOld() != scene.isTimerScene()){    // 定时变普通 or 普通变定时
					if(scene.isTimerScene()){    // 普通变定时情景
						// The old scene was plain, so removed actions only get their scene entry
						// deleted, with no alarm task.
						for(int i=0;i<deleteList.size();i++){
							SceneDevice sceneDevice = deleteList.get(i);
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = DELETE_SCENE;
							sceneTask.device = DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
							sceneTask.sceneDevice = sceneDevice;
							addTask(sceneTask);
						}
						// Kept actions get MODIFY_SCENE only if their own settings changed, and
						// always ADD_ALARM, so every device of the now timed scene gets an alarm.
						for(int i = 0; i < listAction.size(); i++){
							//edit sceneDevice
							SceneDevice sceneDeviceTemp = listAction.get(i);
							Device device = DeviceMange.getInstance().getDeviceByMesh(sceneDeviceTemp.getDeviceMeshId());
							if(sceneDeviceTemp.isUpdate()){
								SceneTask sceneTask = new SceneTask();
								sceneTask.actionType = MODIFY_SCENE;
								sceneTask.device = device;
								sceneTask.sceneDevice = sceneDeviceTemp;
								addTask(sceneTask);
							}
							//add alarm
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = ADD_ALARM;
							sceneTask.device = device;
							sceneTask.sceneDevice = sceneDeviceTemp;
							addTask(sceneTask);
						}
						//add scene and alarm
						for(int i=0;i<addList.size();i++){
							SceneDevice addDevice = addList.get(i);
							Device device = DeviceMange.getInstance().getDeviceByMesh(addDevice.getDeviceMeshId());
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = ADD_SCENE;
							sceneTask.device = device;
							sceneTask.sceneDevice = addDevice;
							addTask(sceneTask);
							SceneTask sceneTask1 = new SceneTask();
							sceneTask1.actionType = ADD_ALARM;
							sceneTask1.device = device;
							sceneTask1.sceneDevice = addDevice;
							addTask(sceneTask1);
						}
					}else{    //定时变普通情景
						// Becoming plain: added actions get their scene entry, every kept action
						// loses its alarm, and removed actions lose both scene and alarm.
						for(int i=0;i<addList.size();i++){//添加属性
							SceneDevice addDevice = addList.get(i);
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = ADD_SCENE;
							sceneTask.device = DeviceMange.getInstance().getDeviceByMesh(addDevice.getDeviceMeshId());
							sceneTask.sceneDevice = addDevice;
							addTask(sceneTask);
						}
						for(int i = 0; i < listAction.size(); i++){ //编辑属性
							SceneDevice addDevice = listAction.get(i);
							Device device = DeviceMange.getInstance().getDeviceByMesh(addDevice.getDeviceMeshId());
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = DELETE_ALARM;
							sceneTask.device = device;
							sceneTask.sceneDevice = addDevice;
							addTask(sceneTask);
							if(addDevice.isUpdate()){
							SceneTask sceneTask1 = new SceneTask();
							sceneTask1.actionType = MODIFY_SCENE;
							sceneTask1.device = device;
							sceneTask1.sceneDevice = addDevice;
							addTask(sceneTask1);
							}
						}
						for(int i=0;i<deleteList.size();i++){//删除属性
							SceneDevice sceneDevice = deleteList.get(i);
							Device device = DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = DELETE_SCENE;
							sceneTask.device = device;
							sceneTask.sceneDevice = sceneDevice;
							addTask(sceneTask);
							SceneTask sceneTask1 = new SceneTask();
							sceneTask1.actionType = DELETE_ALARM;
							sceneTask1.device = device;
							sceneTask1.sceneDevice = sceneDevice;
							addTask(sceneTask1);
						}
					}

				}else {
					// Staying timed: added actions need scene plus alarm, and removed ones lose
					// both at the end of the queue.
					if(scene.isTimerScene()){    // 定时情景
						for(int i=0;i<addList.size();i++){
							//add scene 
							SceneDevice addDevice = addList.get(i);
							Device device = DeviceMange.getInstance().getDeviceByMesh(addDevice.getDeviceMeshId());
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = ADD_SCENE;
							sceneTask.device = device;
							sceneTask.sceneDevice = addDevice;
							addTask(sceneTask);
							//add alarm
							SceneTask sceneTask1 = new SceneTask();
							sceneTask1.actionType = ADD_ALARM;
							sceneTask1.device = device;
							sceneTask1.sceneDevice = addDevice;
							addTask(sceneTask1);
						}
						// A changed alarm is rewritten on every kept device; without one, every
						// kept action still gets MODIFY_SCENE, whatever its own isUpdate says.
						if(scene.isChangeAlarm()){    //闹钟属性是否改变
							for(int i = 0; i < listAction.size(); i++){
								SceneDevice sceneDeviceTemp = listAction.get(i);
								Device device = DeviceMange.getInstance().getDeviceByMesh(sceneDeviceTemp.getDeviceMeshId());
								//modify alarm
								SceneTask sceneTask = new SceneTask();
								sceneTask.actionType = MODIFY_ALARM;
								sceneTask.device = device;
								sceneTask.sceneDevice = sceneDeviceTemp;
								addTask(sceneTask);
								if(sceneDeviceTemp.isUpdate()){
									//edit scene
									SceneTask sceneTask1 = new SceneTask();
									sceneTask1.actionType = MODIFY_SCENE;
									sceneTask1.device = device;
									sceneTask1.sceneDevice = sceneDeviceTemp;
									addTask(sceneTask1);
								}
							}
						}else{
							for(int i=0;i<listAction.size();i++){
								SceneDevice sceneDeviceTemp = listAction.get(i);
								//edit sceneDevice
								SceneTask sceneTask = new SceneTask();
								sceneTask.actionType = MODIFY_SCENE;
								sceneTask.device = DeviceMange.getInstance().getDeviceByMesh(sceneDeviceTemp.getDeviceMeshId());
								sceneTask.sceneDevice = sceneDeviceTemp;
								addTask(sceneTask);
							}
						}
						//delete scene and alarm
						for(int i=0;i<deleteList.size();i++){
							SceneDevice sceneDevice = deleteList.get(i);
							Device device = DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = DELETE_SCENE;
							sceneTask.device = device;
							sceneTask.sceneDevice = sceneDevice;
							addTask(sceneTask);
							SceneTask sceneTask1 = new SceneTask();
							sceneTask1.actionType = DELETE_ALARM;
							sceneTask1.device = device;
							sceneTask1.sceneDevice = sceneDevice;
							addTask(sceneTask1);
						}
					}else{//普通情景
						// Staying plain: no alarm tasks, and kept actions are rewritten only when
						// they changed.
						for(int i=0;i<addList.size();i++){
							SceneDevice sceneDeviceTemp = addList.get(i);
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = ADD_SCENE;
							sceneTask.device = DeviceMange.getInstance().getDeviceByMesh(sceneDeviceTemp.getDeviceMeshId());
							sceneTask.sceneDevice = sceneDeviceTemp;
							addTask(sceneTask);
						}
						for(int i=0;i<deleteList.size();i++){
							SceneDevice sceneDeviceTemp = deleteList.get(i);
							SceneTask sceneTask = new SceneTask();
							sceneTask.actionType = DELETE_SCENE;
							sceneTask.device = DeviceMange.getInstance().getDeviceByMesh(sceneDeviceTemp.getDeviceMeshId());
							sceneTask.sceneDevice = sceneDeviceTemp;
							addTask(sceneTask);
						}
						for(int i=0;i<listAction.size();i++){
							SceneDevice sceneDeviceTemp = listAction.get(i);
							if(sceneDeviceTemp.isUpdate()){
								SceneTask sceneTask = new SceneTask();
								sceneTask.actionType = MODIFY_SCENE;
								sceneTask.device = DeviceMange.getInstance().getDeviceByMesh(sceneDeviceTemp.getDeviceMeshId());
								sceneTask.sceneDevice = sceneDeviceTemp;
								addTask(sceneTask);
							}
						}
					}
				}
			}else{//添加情景
				// New scene: each action's device gets its scene count raised, an ADD_SCENE task,
				// and for a timed scene an ADD_ALARM task right after it on the same device.
				scene.setName(name);
				for(int i=0;i<scene.getDeviceIdList().size();i++){
					SceneDevice sceneDevice = scene.getDeviceIdList().get(i);
					Device device = DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
					device.setSceneCount(device.getSceneCount() + 1);// 添加一个情景
					DeviceMange.getInstance().saveDevices(device);
					// add scene
					SceneTask sceneTask1 = new SceneTask();
					sceneTask1.actionType = ADD_SCENE;
					sceneTask1.device = device;
					sceneTask1.sceneDevice = sceneDevice;
					addTask(sceneTask1);
					// add alarm
					if(scene.isTimerScene()){
						SceneTask sceneTask = new SceneTask();
						sceneTask.actionType = ADD_ALARM;
						sceneTask.device = device;
						sceneTask.sceneDevice = sceneDevice;
						addTask(sceneTask);
					}
				}
			}
			Log.e("test","taskLists = " + taskLists);
			// With an empty queue, for example a changed plain scene where no action was added,
			// removed or changed, Type_Finish still stores the scene.
			if(taskLists.size() > 0){
				startTask(currentTaskIndex);
			}else{
				handler.sendEmptyMessageDelayed(Type_Finish, 0);
			}
		}
	}
	
	/**
	 * Deletion works from originalActions, the original action list, and from isTimerSceneOld. This means it
	 * removes what the devices actually hold, not the unsaved edits.
	 */
	public void deleteScene(){
		// The offline check only swaps the wording of the confirmation; confirming deletes
		// regardless, and offline devices are skipped by startTask.
		String alert=getString(R.string.scene_delete_c);
		String title=getString(R.string.tips);
		
		for(int i=0;i<scene.getDeviceIdList().size();i++){
			Device device=DeviceMange.getInstance().getDeviceByMesh(scene.getDeviceIdList().get(i).getDeviceMeshId());
			if(device != null && device.getConnectionStatus() == ConnectionStatus.OFFLINE){
				title = getString(R.string.had_offline_device);
				alert = getString(R.string.had_offline_sdevice_content);
				break;
			}
		}
		CustomDialog.createErrorDialog(AddSceneActivity.this, title, alert, getString(R.string.canel_text) ,null ,
				getString(R.string.definite_text), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set first so Type_Finish removes the scene instead of storing it.
					isDeleteScene = true;
					progressDialog = CustomDialog.createProgressDialog(AddSceneActivity.this, getString(R.string.loading));
					progressDialog.show();
					boolean isTimerScene = scene.isTimerSceneOld();
					for(int i=0;i<originalActions.size();i++){
						int meshId=originalActions.get(i).getDeviceMeshId();
						// A delete is sent straight away for each action; the queued DELETE_SCENE
						// task then issues its own delete and waits for the read-back.
						CtrlDeviceHandler.deleteScene(scene, meshId);
						SceneDevice sceneDevice = originalActions.get(i);
						Device device = DeviceMange.getInstance().getDeviceByMesh(sceneDevice.getDeviceMeshId());
						if(device != null){
							device.setSceneCount(device.getSceneCount() - 1);
							DeviceMange.getInstance().saveDevices(device);
						}
						//delete scene
						SceneTask sceneTask = new SceneTask();
						sceneTask.actionType = DELETE_SCENE;
						// device is null when the mesh address is not known to DeviceMange;
						// startTask skips such tasks.
						sceneTask.device = device;
						sceneTask.sceneDevice = sceneDevice;
						addTask(sceneTask);
						if(isTimerScene){
							//delete alarm
							SceneTask sceneTask1 = new SceneTask();
							sceneTask1.actionType = DELETE_ALARM;
							sceneTask1.device = device;
							sceneTask1.sceneDevice = sceneDevice;
							addTask(sceneTask1);
						}
					}
					startTask(0);
				}
			}).show();
		
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress window from outliving the activity; the receiver and
		// event listener registered in onCreate are released too.
		if(progressDialog != null){progressDialog.dismiss();}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		MyApplication.getApp().removeEventListener(this);
		super.onDestroy();
	}
	
	@Override
	public void performed(Event<String> event) {
		if(event.getType().equals("com.telink.bluetooth.light.EVENT_GET_SCENE")){
			handler.removeMessages(Type_Query_Overtime);
			// src & 0xFF keeps the low byte as an unsigned value from 0 to 255, the form compared
			// with getMeshAddress().
			int meshId = ((NotificationInfo)((NotificationEvent)event).getArgs()).src & 0xFF;
			byte[] params = ((NotificationInfo)((NotificationEvent)event).getArgs()).params;
			int index = 0;
			// The first parameter byte is read as the scene number the device reports.
			int sceneNumber = params[index++];
			if(currentSceneTask != null){
				switch (currentSceneTask.actionType) {
				case ADD_SCENE:
				case MODIFY_SCENE:
					// Confirmed when the reply comes from the task's device and reports this
					// scene's id.
					if(currentSceneTask.device.getMeshAddress() == meshId && sceneNumber == scene.getSceneId()){
						startTask(currentTaskIndex + 1);
					}else{
						startTask(currentTaskIndex);
					}
					break;
				case DELETE_SCENE:
					// A scene delete is confirmed when the device reports scene number 0.
					if(currentSceneTask.device.getMeshAddress() == meshId && sceneNumber == 0x00){
						Log.e("--->>>----", "--->>>---performed-:" + (currentTaskIndex + 1));
						startTask(currentTaskIndex + 1);
					}else{
						Log.e("--->>>----", "--->>>---performed-:" + currentTaskIndex);
						startTask(currentTaskIndex);
					}
					break;
				default:
					break;
				}
			}
		}else if(event.getType().equals("com.telink.bluetooth.light.EVENT_GET_ALARM")){
			handler.removeMessages(Type_Query_Overtime);
			Log.e("4", "4");
			int meshId = ((NotificationInfo)((NotificationEvent)event).getArgs()).src & 0xFF;
			Log.e("--->>>----", "--->>>---performed-meshId:" + meshId);
			byte[] params = ((NotificationInfo)((NotificationEvent)event).getArgs()).params;
			int index = 0;
			// Reply bytes are read in order: type, timer id, enable, minute, hour, day, week,
			// month, scene number; only timer id and scene number are compared below, and only
			// enable is masked to unsigned.
			int type=params[index++];
			int timerId=params[index++];
			int enable=(params[index++]& 0xff)	;
			int minute=  params[index++];
			int hour=params[index++];
			int day=params[index++];
			int week=params[index++];
			int month=params[index++];
			int sceneNumber = params[index++];
			// A reply before any task has started is ignored.
			if(currentSceneTask == null){
				return;
			}
			switch (currentSceneTask.actionType) {
			case ADD_ALARM:
			case MODIFY_ALARM:
				 // Confirmed only if the device, the scene id and the device's timer id for this
				 // scene all match.
				 if(meshId == currentSceneTask.device.getMeshAddress() && sceneNumber == scene.getSceneId()
				 &&timerId == currentSceneTask.device.getTimerIdBySceneId(scene.getSceneId())
				 ){
					 Log.e("--->>>----", "--->>>---performed-:" + (currentTaskIndex + 1));
					 startTask(currentTaskIndex + 1);
					}else{
						Log.e("--->>>----", "--->>>---performed-:" + currentTaskIndex);
						startTask(currentTaskIndex);
					}
				break;
			case DELETE_ALARM:
				// A deleted alarm reads back with timer id 0.
				if(meshId == currentSceneTask.device.getMeshAddress() && timerId == 0x00){
					Log.e("--->>>----", "--->>>---performed-:" + (currentTaskIndex + 1));
					startTask(currentTaskIndex + 1);
				}else{
					Log.e("--->>>----", "--->>>---performed-:" + currentTaskIndex);
					startTask(currentTaskIndex);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * One command for one device in the queue; device comes from a mesh lookup and may be null.
	 * SceneTask keeps Object's identity equals, which startTask relies on to spot a repeated task.
	 */
	class SceneTask{
		public int actionType;
		public SceneDevice sceneDevice;
		public Device device;
	}
	
	/**
	 * Keys run consecutively from 0 as addTask assigns them, so size() equals the number of queued
	 * tasks and an index at or past it means the queue is done.
	 */
	private SparseArray<SceneTask> taskLists = new SparseArray<SceneTask>();
	private void addTask(SceneTask sceneTask){
		taskLists.put(totalTask, sceneTask);
		totalTask++;
	}
	
	/**
	 * True while the current task is running for the second time in a row.
	 */
	boolean isSecondTime = false;
	/**
	 * A first attempt sends the command, queries the device after 200 ms and restarts itself after
	 * 1200 ms unless a reply cancels that; a second attempt resends and moves on after 1000 ms
	 * without waiting. Example: ADD_SCENE sent at 0 ms, query at 200 ms, no reply, timeout at 1200
	 * ms restarts it, resend, next task at 2200 ms.
	 */
	private void startTask(int startIndex){
		Log.e("--->>>----", "--->>>---startTask-:" + startIndex);
		// SparseArray.get returns null for a missing key, so reading before the bounds check does
		// not throw.
		final SceneTask sceneTask = taskLists.get(startIndex);
		// Past the end, Type_Finish is posted after 100 ms; a task with no device or an offline
		// one is skipped by recursing to the next index, so no command or query is sent for it.
		if(taskLists.size() <= startIndex){
			handler.sendEmptyMessageDelayed(Type_Finish, 100);
			return;
		}else if(sceneTask.device == null || (sceneTask.device != null && sceneTask.device.getConnectionStatus() == ConnectionStatus.OFFLINE)){
			// 跳过离线或不存在的设备
			startTask(startIndex + 1);
			return;
		}
		isSecondTime = false;
		// Because equals is identity, this is true only when the same task object is started
		// again, as the timeout and mismatched replies do.
		if(currentSceneTask != null && currentSceneTask.equals(sceneTask)){
			isSecondTime = true;
		}
		// Recorded before sending so replies and the timeout refer to this task.
		currentTaskIndex = startIndex;
		currentSceneTask = sceneTask;
		if(sceneTask == null){
			return;
		}
		Message message;
		switch (sceneTask.actionType) {
		// Adding and modifying both write the action through addSceneOnLight with the scene id and
		// the value from getChangeWhat(), and are verified the same way.
		case ADD_SCENE:
		case MODIFY_SCENE:
			//add sceneDevice
			CtrlDeviceHandler.addSceneOnLight(sceneTask.sceneDevice, scene.getSceneId(), sceneTask.sceneDevice.getChangeWhat());
			if(isSecondTime){
				handler.sendEmptyMessageDelayed(Type_Next_Task, 1000);
			}else{
				message = new Message();
				message.what = Type_Query_Scene;
				handler.sendMessageDelayed(message, 200);
				Message messageTime = new Message();
                messageTime.what = Type_Query_Overtime;
                handler.sendMessageDelayed(messageTime, 1200);
			}
			break;
		// Read back from the scene table, where performed expects scene number 0 for a completed
		// delete.
		case DELETE_SCENE:
			//delete sceneDevice
			CtrlDeviceHandler.deleteScene(scene, sceneTask.sceneDevice);
			if(isSecondTime){
				handler.sendEmptyMessageDelayed(Type_Next_Task, 1000);
			}else{
				message = new Message();
				message.what = Type_Query_Scene;
				handler.sendMessageDelayed(message, 200);
				Message messageTime = new Message();
                messageTime.what = Type_Query_Overtime;
                handler.sendMessageDelayed(messageTime, 1200);
			}
			break;
		// The new alarm uses the id from the device's getNextAlarmId; the reply is later matched
		// against getTimerIdBySceneId.
		case ADD_ALARM:
			//add alarm
			CtrlDeviceHandler.addAlarm(scene, sceneTask.device.getNextAlarmId(), sceneTask.device.getMeshAddress());
			if(isSecondTime){
				handler.sendEmptyMessageDelayed(Type_Next_Task, 1000);
			}else{
				message = new Message();
				message.what = Type_Query_Alarm;
				handler.sendMessageDelayed(message, 200);
				Message messageTime = new Message();
                messageTime.what = Type_Query_Overtime;
                handler.sendMessageDelayed(messageTime, 1200);
			}
			break;
		case DELETE_ALARM:
			//delete alarm
			CtrlDeviceHandler.deleteAlarm(scene,sceneTask.device.getTimerIdBySceneId(scene.getSceneId()), sceneTask.device.getMeshAddress());
			// The device object's record of this scene's alarm is dropped right after the command,
			// before any reply confirms it.
			sceneTask.device.removeAlarm(scene.getSceneId());
			if(isSecondTime){
				handler.sendEmptyMessageDelayed(Type_Next_Task, 1000);
			}else{
				message = new Message();
				message.what = Type_Query_Alarm;
				handler.sendMessageDelayed(message, 200);
				Message messageTime = new Message();
	            messageTime.what = Type_Query_Overtime;
	            handler.sendMessageDelayed(messageTime, 1200);
			}
			break;
		// Rewrites the alarm already linked to this scene on the device, using its existing timer
		// id.
		case MODIFY_ALARM:
			//modify alarm
			CtrlDeviceHandler.modifyAlarm(scene,sceneTask.sceneDevice,sceneTask.device.getTimerIdBySceneId(scene.getSceneId()));
			if(isSecondTime){
				handler.sendEmptyMessageDelayed(Type_Next_Task, 1000);
			}else{
				message = new Message();
				message.what = Type_Query_Alarm;
				handler.sendMessageDelayed(message, 200);
				Message messageTime = new Message();
		        messageTime.what = Type_Query_Overtime;
		        handler.sendMessageDelayed(messageTime, 1200);
			}
			break;
		default:
			break;
		}
	}
}
