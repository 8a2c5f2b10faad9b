/*
 * Lets the user keep up to four background pictures, slots M2 to M5, as PNG files under
 * /sdcard/laisimo, and send the chosen slot's pixels to a Bluetooth LE device. A slot is filled
 * from the camera or the gallery through the system crop screen at 240 by 320. On confirm, the
 * slot PNG is flipped vertically and turned into 24-bit BMP pixel rows by saveBmp, a progress
 * popup opens, and a 20-byte start frame goes out through MainActivity.sendImageValue. Chunks are
 * only sent after mBleReceiver sees the device's matching reply; a Timer then sends 16-byte
 * frames, each one gated by replyReceived. progressPopup, dialog and the wake lock are shared by
 * the handler, the receiver and dialogListener, and are torn down together when the result dialog
 * is clicked.
 */
package com.mibetia.vapor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.myprgress.RoundProgressBar;
import com.mibetia.vapor.App;
import com.mibetia.vapor.R;
import com.mibetia.vapor.util.DateUtil;
import com.mibetia.vapor.util.Utils;
import com.mibetia.vapor.widget.SelectPhotosDialog;
import com.xtremeprog.sdk.ble.BleService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SetDeviceBackgroundActivity extends Activity {
	/**
	 * Codes 1 and 2 serve twice, as Message.what values handled by myHandler and as
	 * startActivityForResult request codes; 3 is only a request code, 4 only a handler message.
	 */
	public static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	public static final int CROP_PHOTO = 3;
	public static final int SEND_BLE_DATA_SUCCESS = 4;
	private Button concle;
	private Button confirm;
	private Timer timer ;
	/**
	 * Kept within 2 to 5 by the prev and next buttons and persisted under "which_image"; it names
	 * the PNG file ("M3" gives /sdcard/laisimo/M3.png) and fills byte 4 of the start frame and
	 * byte 2 of every data frame.
	 */
	private int whichImage = 2;
	private SelectPhotosDialog selectPhotosDialog;
	private Uri imageUri;// 得到图片的路径
	private RelativeLayout displaySelectImage;
	private ImageView displayImage;
	private RelativeLayout next;
	private RelativeLayout last;
	private TextView displayLocation;// 用来显示popuwindow的位置
	private View progressView;
	private PopupWindow progressPopup;
	private TextView imageName;
	private RelativeLayout displayNoImage;
	/**
	 * Pixel rows produced by saveBmp for the slot being sent, without the 54 header bytes written
	 * to the test file; the receiver starts sending only while this is non-null.
	 */
	private byte[] imageDataBuf;
	/**
	 * Written both from the Timer thread in startSendImageData and from mBleReceiver.
	 */
	private Boolean replyReceived = true;// 用来标识发送的数据是否收到了回复，可以发下一次。
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
    private RoundProgressBar progressBar;
    private Dialog dialog;
    /**
	 * 发送图片的点击事件的监听
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.display_select_image :
				selectPhotosDialog = new SelectPhotosDialog(SetDeviceBackgroundActivity.this, myHandler);
				selectPhotosDialog.show();
				break;
			case R.id.prev_relativelayout :
				// Stepping down from 2 wraps to 5, so prev cycles 5, 4, 3, 2, 5; the slot is
				// stored so that initView restores it next time the screen opens.
				whichImage --;
				if (whichImage < 2) {
					whichImage = 5;
				}
				imageName.setText("M"+whichImage);
				App.getmKV(SetDeviceBackgroundActivity.this)
				.put("which_image",whichImage).commit();
				// A missing or undecodable file yields null, which swaps the preview for the
				// no-image placeholder.
				Bitmap bitmap01 = readBitmap("M"+whichImage);
				if (bitmap01 != null) {
					displayImage.setVisibility(View.VISIBLE);
					displayNoImage.setVisibility(View.GONE);
					displayImage.setImageBitmap(bitmap01);
				} else {
					displayImage.setVisibility(View.GONE);
					displayNoImage.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.next_relativelayout :
				// Mirror of the prev case: stepping up from 5 wraps back to 2.
				whichImage ++;
				if (whichImage > 5) {
					whichImage = 2;
				}
				imageName.setText("M"+whichImage);
				App.getmKV(SetDeviceBackgroundActivity.this)
				.put("which_image",whichImage).commit();
				Bitmap bitmap = readBitmap("M"+whichImage);
				if (bitmap != null) {
					displayImage.setVisibility(View.VISIBLE);
					displayNoImage.setVisibility(View.GONE);
					displayImage.setImageBitmap(bitmap);
				} else {
					displayImage.setVisibility(View.GONE);
					displayNoImage.setVisibility(View.VISIBLE);

				}
				break;
			case R.id.photos_concle :
				finish();
				break;
			case R.id.photos_confirm :
				// Confirm needs a saved PNG for the slot and the connection flag on
				// MainActivity.inst; if saveBmp returns null because writing the test BMP failed,
				// nothing happens and no message is shown.
				Bitmap mbitmap = readBitmap("M"+whichImage);
				if (mbitmap != null) {
					if (MainActivity.inst.isConnected) {
						imageDataBuf = saveBmp(flipVertically(mbitmap));
						if (imageDataBuf != null) {
							// The buffer is only held at this point; sending waits for the
							// device's reply to the start frame.
							showProgressAndRequestStart();
						}
									
					}else{
						
						Utils.displayToast(getString(R.string.ble_is_not_connect), SetDeviceBackgroundActivity.this);
					}
					 
				}else{
					Utils.displayToast(getString(R.string.no_pictures_selected), SetDeviceBackgroundActivity.this);
				}
				break ;
			default :
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message first dismisses the photo chooser if one was ever created, including the
			// success message that arrives long after the chooser closed.
			if (selectPhotosDialog != null) {
				selectPhotosDialog.dismiss();
			}
			switch (msg.what) {
			/* 请求照相功能 */
			case SELECT_PIC_BY_TAKE_PHOTO :
				takePic();
				break;
			/* 请求选择图片功能 */
			case SELECT_PIC_BY_PICK_PHOTO :
				
				pickPic();
				
				break;
			case SEND_BLE_DATA_SUCCESS:
				// progressPopup is cleared when the result dialog is closed, so a late success message
				// after the user has dismissed it does not raise a second dialog.
				if (progressPopup != null) {
					dialog = Utils.displayDialog(getString(R.string.transfer_image_success), SetDeviceBackgroundActivity.this, dialogListener);
				}
				break;
			default :
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_device_background);
		initView();
		// The wake lock is created once per activity instance and acquired again for each
		// transfer.
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and CPU on; it is acquired just before the transfer
		// handshake and released from dialogListener, or at the latest in onDestroy.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK  , "My Lock");
		Utils.myDialog = null;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of initView; stopping the timer keeps chunks from
		// going out after the activity is gone, and the held check is needed because releasing a
		// reference-counted wake lock that is not held throws.
		unregisterReceiver(mBleReceiver);
		stopSendImageData();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	/**
	 * 初始化控件的监听事件
	 */
	public void initView() {
		concle = (Button) findViewById(R.id.photos_concle);
		confirm = (Button) findViewById(R.id.photos_confirm);
		displaySelectImage = (RelativeLayout) findViewById(R.id.display_select_image);
		displayImage = (ImageView) findViewById(R.id.display_select_image_view);
		displaySelectImage.setOnClickListener(myOnClickListener);
		concle.setOnClickListener(myOnClickListener);
		confirm.setOnClickListener(myOnClickListener);
		next = (RelativeLayout) findViewById(R.id.next_relativelayout);
		last = (RelativeLayout) findViewById(R.id.prev_relativelayout);
		displayLocation = (TextView) findViewById(R.id.popview_location);
		next.setOnClickListener(myOnClickListener);
		last.setOnClickListener(myOnClickListener);
		imageName = (TextView) findViewById(R.id.select_image);
		displayNoImage = (RelativeLayout) findViewById(R.id.display_no_image);
		// Defaults to slot 2 on first launch; when the slot has no file only the name is set, and
		// the layout's own visibility for the preview and placeholder is left as is.
		whichImage = App.getmKV(this)
				.getInt("which_image",2);
		Bitmap bitmap = readBitmap("M"+whichImage);
		if (bitmap != null) {
			displayImage.setVisibility(View.VISIBLE);
			displayImage.setImageBitmap(bitmap);
			displayNoImage.setVisibility(View.GONE);
		}
		imageName.setText("M"+whichImage);
		// Registered here so BLE replies reach mBleReceiver, which drives both the transfer start
		// and the per-frame flow control, until onDestroy.
		registerReceiver(mBleReceiver, BleService.getIntentFilter());
	}

	/**
	 * 调用系统的拍照功能
	 * */
	public void takePic() {
		String filename = DateUtil.getNowTime();
		File path = Environment
				.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
		File outputImage = new File(path, filename + ".jpg");
		// imageUri must survive until onActivityResult, because the camera result does not carry
		// it and the crop request needs it.
		imageUri = Uri.fromFile(outputImage);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);

	}

	/**
	 * 调用系统图库
	 * */
	public void pickPic() {
		// Picks from the external MediaStore images; the chosen Uri comes back through
		// data.getData() for the crop step.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 得到手机SD卡里面的图片地址
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		switch (requestCode) {
		case SELECT_PIC_BY_TAKE_PHOTO :// 拍照
				// A cancelled camera leaves no file to crop.
				if (resultCode != RESULT_OK) {
					break;
				}
				Log.e("dev1", "相册路径"+imageUri);
				// The crop asks for a 3:4 aspect and 240 by 320 output, returned inline as a
				// Bitmap in the "data" extra rather than written to a file.
				Intent intent1 = new Intent();
				intent1.setAction("com.android.camera.action.CROP"); // 系统裁剪的Intent
				intent1.setDataAndType(imageUri, "image/*");
				intent1.putExtra("crop", "true");
				intent1.putExtra("aspectX", 3);
				intent1.putExtra("aspectY", 4);
				intent1.putExtra("outputX", 240);
				intent1.putExtra("outputY", 320);
				intent1.putExtra("return-data", true); // 以bitmap的形式返回
				startActivityForResult(intent1, CROP_PHOTO);
			// 继续执行裁剪结果的处理
		case CROP_PHOTO :// 裁剪
			// Reached both from a crop result and by fall-through from the camera case, where data
			// and resultCode are still the camera's; the crop screen's own answer arrives later in
			// a separate call with requestCode CROP_PHOTO.
			if ((data != null) && (resultCode == RESULT_OK)) {
				displayImage.setVisibility(View.VISIBLE);
				displayNoImage.setVisibility(View.GONE);
				Bitmap bmap = data.getParcelableExtra("data");
				displayImage.setImageBitmap(bmap);
				// The cropped bitmap replaces the PNG of the slot currently shown.
				saveBitmap(bmap, "M"+whichImage);
			}
			break;
		case SELECT_PIC_BY_PICK_PHOTO :// 选择本地图片
			// The non-short-circuit & evaluates both sides, but neither has side effects, so the
			// result matches &&.
			if ((data != null) & (resultCode == RESULT_OK)) {
				// 得到图片的路径
				Uri uri = data.getData();
				Log.e("dev1", "相册路径"+uri);
				Intent intent = new Intent();
				intent.setAction("com.android.camera.action.CROP"); // 系统裁剪的Intent
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 3);
				intent.putExtra("aspectY", 4);
				intent.putExtra("outputX", 240);
				intent.putExtra("outputY", 320);
				intent.putExtra("return-data", true); // 以bitmap的形式返回
				// Same crop settings as the camera path; the cropped result comes back through the
				// CROP_PHOTO case.
				startActivityForResult(intent, CROP_PHOTO);
			}
			break;
		default :
			break;
		}
	}

	/**
	 * 给定路径获取图片
	 * @return 
	 */
	public Bitmap readBitmap(String bitmapName) {
		Bitmap bitmap = null ;
		File path = new File("/sdcard/laisimo/");
		File mFile = new File("/sdcard/laisimo/"+bitmapName+".png");
		// Null when the folder or file is missing; decodeStream also returns null for unreadable
		// data, and an IOException is only printed, so the caller gets whatever had been decoded,
		// possibly null.
		if (!(path.exists() && mFile.exists())) {
			return null;
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mFile);
			
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 保存照片到手机SD卡
	 */
	public void saveBitmap(Bitmap bitmap,String bitmapName) {
		File path = new File("/sdcard/laisimo/");
		File mFile = new File("/sdcard/laisimo/"+bitmapName+".png");
		// mkdir creates just the laisimo folder itself; an existing file is then overwritten by
		// the FileOutputStream.
		if (!path.exists()) {
			path.mkdir();
		}
		try {
			if (!mFile.exists()) {
				mFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("dev1", "创建失败");
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(mFile);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.e("dev1", "已经保存");
		} catch (FileNotFoundException e1) {
			Log.e("dev1", "没有保存");
			e1.printStackTrace();
		}

	}

	// 位图RGB数据增加BMP文件RGB一般格式
	// getPixels() 返回的颜色为默认的ARGB格式(0xAARRGGBB)，
	// 而BMP位图保存像素用3个字节BYTE并不加A透明值
	// (RR,GG,BB)不足 3BYTE补0. //(RR, GG, BB, AA)格式四
	private byte[] addBMP_RGB_888(int pixels[], int w, int h) {
		// Expects pixels.length == w * h in ARGB order. Pixel rows are copied starting from the last
		// row, each row left to right as B, G, R, with the alpha byte dropped and no row padding.
		int len = pixels.length;
		System.out.println(pixels.length);
		byte temp[] = new byte[w * h * 3];

		int j = len - 1;
		int k = 0;
		// j starts at the last pixel; each pass copies the w-wide row that ends at j, then moves j
		// to the last pixel of the row above.
		while (j >= w) {
			int rowEnd = j;
			int rowStart = j - w + 1;
			for (j = rowStart; j <= rowEnd; j++) { // 颠倒BMP数据行顺序
				temp[k++] = (byte) ((pixels[j] >> 0) & 0xFF); // BLUE
				temp[k++] = (byte) ((pixels[j] >> 8) & 0xFF); // GREEN
				temp[k++] = (byte) ((pixels[j] >> 16) & 0xFF); // RED
			}
			j = rowStart - 1; // 换行
		}
		return temp;
	}

	// 位图头数据增加BMPInfosHeader信息结构(40Byte)
	private byte[] addBMPImageInfosHeader(int w, int h) {
		// Forty little-endian bytes in the field order described in the block comment below: size
		// 40, width, height, one plane, 24 bits per pixel and no compression; a width of 240 is
		// written as F0 00 00 00.
		byte temp[] = { (byte) (0x28), (byte) (0), (byte) (0), (byte) (0),
				(byte) (w >> 0), (byte) (w >> 8), (byte) (w >> 16),
				(byte) (w >> 24), (byte) (h >> 0), (byte) (h >> 8),
				(byte) (h >> 16), (byte) (h >> 24), (byte) (1), (byte) (0),
				(byte) (24), (byte) (0), // (24 ,0)24bitBMP
				(byte) (0), (byte) (0), (byte) (0), (byte) (0),
				(byte) (0), (byte) (0), (byte) (0), (byte) (0),
				(byte) (0xE0), (byte) (1), (byte) (0), (byte) (0),
				(byte) (2), (byte) (3), (byte) (0), (byte) (0),
				(byte) (0), (byte) (0), (byte) (0), (byte) (0),
				(byte) (0), (byte) (0), (byte) (0), (byte) (0) };
		return temp;
	}

	private byte[] addBMPImageHeader(int size) {
		// Fourteen bytes: the BM tag, the file size as four little-endian bytes, four zero bytes
		// and a pixel-data offset of 54, which is these 14 bytes plus the 40 of the info header.
		byte temp[] = { (byte) (0x42), (byte) (0x4D), // ″BM″=0x4D42 word=(0x42,
														// 0x4D)
				(byte) (size >> 0), (byte) (size >> 8), (byte) (size >> 16),
				(byte) (size >> 24), // size(32bit)
				(byte) 0, (byte) 0, (byte) 0, (byte) 0, // 保留值0
				(byte) 54, (byte) 0, (byte) 0, (byte) 0 // 位图数据偏移54字节
		};
		return temp;
	}

	/*
	 * BMP位图头文件(14Byte) WORD bfType; //偏移量=0 “BM”=0x4d42(word=0x42, 0x4D)
	 * //DWORD(long,32bit) bfSize; //偏移量=2 位图文件大小 DWORD bfReserved1; //偏移量=6 保留，必须设置为0
	 * DWORD bfReserved2; //偏移量=8 //保留，必须设置为0 DWORD bfOffBits; //偏移量=10 //位图数据起始位置=14+40+patti
	 * }BMPFILEHEADER_T; BMP设备相关位图信息头(40Byte) DWORD biSize; //偏移量=14 //本结构所占用字节数
	 * DWORD biWidth; //偏移量=18 //位图的宽度，以像素为单位 DWORD biHeight; //偏移量=22 //位图的高度，
	 * WORD biPlanes; //偏移量=26 //目标设备的级别，必须为1 WORD biBitCount; //偏移量=28
	 * //每个像素所需的位数，必须是1(双色),//4(16色),8(256色)或24(真彩色)之SRGB格式(0,RGB888格式)一 DWORD
	 * biCompression; //偏移量=30 //位图压缩类型，必须是 0(不压缩), 1(BI_RLE8压缩类型)或2(//BI_RLE4压缩类型)
	 * 之一 DWORD biSizeImage; //偏移量=34 //位图的大小(其中包含了为了补齐行数是4的//倍数而添加的空字节)，以字节为单位 DWORD
	 * biXPelsPerMeter; //偏移量=38 DWORD biYPelsPerMeter; //偏移量=42 //位图水平分辨率，每米像素数
	 * //位图垂直分辨率，每米像素数 DWORD biClrUsed; // 偏移量=46 //位图实际使用的颜色表中的颜色数
	 * DWORD biClrImportant; //偏移量=50 //位图显示过程中重要的颜色数 }BMPINFOHEADER_T;
	 */
	@SuppressLint("SdCardPath")
	@SuppressWarnings("static-access")
	private byte[] saveBmp(Bitmap bitmap) {
		  if (bitmap != null) {  
	            int nBmpWidth = bitmap.getWidth();  
	            int nBmpHeight = bitmap.getHeight();  
	             
	            // 图像数据大小  
	            int bufferSize = nBmpHeight * (nBmpWidth * 3 + nBmpWidth % 4);  
	            try {  
	                // 存储文件名  
	            	String filename ="/sdcard/laisimo_test.bmp";
	                File file = new File(filename);  
	                if(!file.exists()){  
	                    file.createNewFile();  
	                }  
	                FileOutputStream fileos = new FileOutputStream(filename);  
	                /** 
	                 * BITMAPFILEHEADER 
	                 * WORD bfType 位图文件的类型，必须为“BM“ 
	                 * DWORD bfSize 位图文件的大小，以字节为单位 
	                 * WORD bfReserved1 位图文件保留字，必须为0 
	                 * WORD bfReserved2 位图文件保留字，必须为0 
	                 * DWORD bfOffBits BMP文件从起始位置到图像像素数据的字节偏移量 
	                 */  
	                // 位图第一部分，文件信息,bfType为“BM” 即 0x424D  
	                int bfType = 0x4D42;  
	                // bfSize counts both headers and the pixels: 14 + 40 + 230400 = 230454,
	                // written by writeDword as 36 84 03 00.
	                long bfSize = 14 + 40 + bufferSize;  
	                int bfReserved1 = 0;  
	                int bfReserved2 = 0;  
	                long bfOffBits = 14 + 40;  
	                // 保存bmp文件  
	                writeWord(fileos, bfType);  
	                writeDword(fileos, bfSize);  
	                writeWord(fileos, bfReserved1);  
	                writeWord(fileos, bfReserved2);  
	                writeDword(fileos, bfOffBits);  
	                 
	                 
	                /** 
	                 * 
	                BITMAPINFOHEADER 
	                DWORD biSize 本结构的长度，为40 
	                LONG biWidth 位图的宽度，以像素为单位 
	                LONG biHeight 位图的高度，以像素为单位 
	                WORD biPlanes 目标设备说明位面数，其值总是设为1 
	                WORD biBitCount 比特数/像素，其值为1、4、8、16、24、或32 
	                DWORD biCompression 位图压缩类型，有效的值为：BI_RGB，BI_RLE8，BI_RLE4，BI_BITFIELDS，BI_JPEG，BI_PNG 
	                                    （BI_RGB表示没有压缩）,  
	                                    BI_RLE8位图格式可用于大小为8位的位图 
	                                    BI_RLE4位图格式可用于大小为4位的位图 
	                                    BI_BITFIELDS位图格式可用于大小为16位和32位的位图 
	                                    BI_JPEG指出了图像为JPEG格式 
	                                    BI_PNG指出了图像为PNG格式 
	                DWORD biSizeImage 图像的大小，以字节为单位，当用BI_RGB格式时，可设置为0 
	                LONG biXPelsPerMeter 位图水平分辨率，每米像素数 
	                LONG biYPelsPerMeter 位图垂直分辨率，每米像素数 
	                DWORD biClrUsed 位图实际使用的彩色表中的颜色索引数（设为0的话，则说明使用所有调色板项） 
	                DWORD biClrImportant 对图像显示有重要影响的颜色索引的数目，如果是0，表示都重要。 
	                 */  
	                // 位图第二部分，数据信息  
	                long biSize = 40;  
	                long biWidth = nBmpWidth;  
	                long biHeight = nBmpHeight;  
	                int biPlanes = 1;  
	                int biBitcount = 24;  
	                long biCompression = 0;  
	                long biSizeImage = 0;  
	                long biXPelsPerMeter = 0;  
	                long biYPelsPerMeter = 0;  
	                long biClrUsed = 0;  
	                long biClrImportant = 0;  
	                // 保存bmp文件  
	                writeDword(fileos, biSize);  
	                // A positive biHeight tells BMP readers the rows are stored bottom-up, which
	                // is the destRow order used below.
	                writeLong(fileos, biWidth);  
	                writeLong(fileos, biHeight);  
	                writeWord(fileos, biPlanes);  
	                writeWord(fileos, biBitcount);  
	                writeDword(fileos, biCompression);  
	                writeDword(fileos, biSizeImage);  
	                writeLong(fileos, biXPelsPerMeter);  
	                writeLong(fileos, biYPelsPerMeter);  
	                writeDword(fileos, biClrUsed);  
	                writeDword(fileos, biClrImportant);  
	                 
	               Log.e("dev1","bmplen:"+bufferSize);
	                // 存储图像数据  
	                byte[] buf = new byte[bufferSize];  
	                int rowStride = (nBmpWidth * 3 + nBmpWidth % 4);  
	                int x = 0;  
	                int byteInRow = 0;  
	                int y = 0;  
	                // Bitmap row 0 goes into the last stride of buf, so rows are stored bottom-up;
	                // since flipVertically already flipped the picture vertically, buf starts with
	                // the original top row.
	                int destRow = nBmpHeight - 1;  
	                int clr = 0;  
	                while (y < nBmpHeight) {  
	                    byteInRow = 0;  
	                    x = 0;  
	                    while (x < nBmpWidth) {  
	                        // Alpha is dropped and each pixel becomes three bytes in B, G, R
	                        // order.
	                        clr = bitmap.getPixel(x, y);  
	                        buf[destRow * rowStride + byteInRow] = (byte) Color.blue(clr);  
	                        buf[destRow * rowStride + byteInRow + 1] = (byte) Color.green(clr);  
	                        buf[destRow * rowStride + byteInRow + 2] = (byte) Color.red(clr);  
	                        x++;  
	                        byteInRow += 3;  
	                    }  
	                    y++;  
	                    destRow--;  
	                }  
	                // The same buf written to the file is returned, so the device receives the
	                // pixel rows only, never the 54 header bytes.
	                fileos.write(buf);  
	                fileos.flush();
	                fileos.close();
	                return buf;
	                 
	            } catch (FileNotFoundException e) {  
	                 
	                e.printStackTrace();  
	            } catch (IOException e) {  
	                 
	                e.printStackTrace();  
	            }  
	             
	        }  
	        return null;  

	}
	/** 
     * 写入word类型数据 
     * @param stream 
     * @param value 
     * @throws IOException 
     */  
    protected void writeWord(FileOutputStream stream, int value) throws IOException {  
        // Low 16 bits, least significant byte first: 0x4D42 is written as 42 4D.
        byte[] b = new byte[2];  
        b[0] = (byte) (value & 0xff);  
        b[1] = (byte) (value >> 8 & 0xff);  
        stream.write(b);  
    }  
  
     
    /** 
     * 写入dword类型数据 
     * @param stream 
     * @param value 
     * @throws IOException 
     */  
    protected void writeDword(FileOutputStream stream, long value) throws IOException {  
        // Low 32 bits, least significant byte first; any higher bits of the long are dropped.
        byte[] b = new byte[4];  
        b[0] = (byte) (value & 0xff);  
        b[1] = (byte) (value >> 8 & 0xff);  
        b[2] = (byte) (value >> 16 & 0xff);  
        b[3] = (byte) (value >> 24 & 0xff);  
        stream.write(b);  
    }  
  
     
    /** 
     * 写入long类型数据 
     * @param stream 
     * @param value 
     * @throws IOException 
     */  
    protected void writeLong(FileOutputStream stream, long value) throws IOException {  
        // Same byte layout as writeDword; the separate method only mirrors the LONG fields of the
        // info header.
        byte[] b = new byte[4];  
        b[0] = (byte) (value & 0xff);  
        b[1] = (byte) (value >> 8 & 0xff);  
        b[2] = (byte) (value >> 16 & 0xff);  
        b[3] = (byte) (value >> 24 & 0xff);  
        stream.write(b);  
    }  
  
    private void showProgressAndRequestStart() {
			// The popup is sized to the whole display and anchored to displayLocation at 0, 0 with
			// no gravity.
			int height = getWindowManager().getDefaultDisplay().getHeight();
			int width = getWindowManager().getDefaultDisplay().getWidth();
			if (progressView != null) {
				progressView = null;
			}
			progressView = View.inflate(SetDeviceBackgroundActivity.this,
					R.layout.my_round_progress, null);
			// 创建popuWindow,指定宽度和高度
			progressPopup = new PopupWindow(null, width, height);
			progressBar = (RoundProgressBar) progressView.findViewById(R.id.roundProgressBar);
			// 设置popwindow外围是否可以触摸
			progressPopup.setOutsideTouchable(false);
			progressPopup.setContentView(progressView);
			progressPopup.setFocusable(true);
			// 设置弹出和关闭动画
			progressPopup.setAnimationStyle(R.style.AnimationPreview);
			progressPopup.showAtLocation(displayLocation, Gravity.NO_GRAVITY,
					0, 0);
			// Start frame: 02 24 01 01, the slot number, then 15 zero bytes; no chunk is sent
			// until the device's reply passes isNeedStartSendImageData.
			byte[] readyData = new byte[20];
			readyData[0] = 0x02;
			readyData[1] = 0x24;
			readyData[2] = 0x01;
			readyData[3] = 0x01;
			readyData[4] = (byte) (whichImage&0xff);
			wakeLock.acquire();
			MainActivity.sendImageValue(readyData);
						
	}
    /**
     * Number of the last chunk sent, 1-based, with 0 meaning idle; the finish branches and
     * stopSendImageData reset it so the next transfer starts again at chunk 1.
     */
    private int chunkNumber = 0 ;
    private float sendProgress = 0;
    private int allLen = 0;
    /**
     * Sends imageData in 16-byte chunks, at most one frame every 27 ms, and only after
     * replyReceived shows that the previous frame got a reply. Frame layout: bytes 0-1 hold the
     * 1-based chunk number big-endian, byte 2 the slot, bytes 3-18 the chunk, and byte 19 is zero.
     * For 230400 bytes that is 14400 frames, so the transfer takes at least 14400 * 27 ms ≈ 389 s.
     */
    public void startSendImageData(final byte[] imageData) {
    	// Each call creates a new Timer whose run method executes on that Timer's background
    	// thread, so replyReceived, chunkNumber and allLen are touched there and on the main
    	// thread by the receiver and stopSendImageData.
    	timer = new Timer();
    	allLen = imageData.length;
    	Log.e("dev1", "imagelen="+imageData.length);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// A tick that finds no reply yet does nothing, so a slow reply only delays the
				// next frame to a later 27 ms tick.
				if (replyReceived) {
					replyReceived = false;
					byte[] presentData = new byte[20];
					chunkNumber = chunkNumber + 1;
					// Reached when allLen is 0 or not a multiple of 16, because otherwise the last
					// full chunk ends the transfer below; it stops the timer without posting
					// SEND_BLE_DATA_SUCCESS. With allLen 40, chunks 1 and 2 cover 32 bytes and the
					// third tick lands here.
					if (chunkNumber > allLen/16) {
						chunkNumber = 0;
						sendProgress = 0;
						allLen = 0;
						timer.cancel();
						progressBar.setProgress(100, "100.0");
					} else {
						// Chunk n covers imageData[(n-1)*16] through imageData[(n-1)*16+15]; chunk
						// 300 starts at offset 4784 and is tagged 01 2C in bytes 0-1.
						int offset = (chunkNumber-1)*16;
						presentData[0] = (byte)((chunkNumber>>8)&0xff);
						presentData[1] = (byte)(chunkNumber&0xff);
						presentData[2] = (byte)(whichImage&0xff);
						presentData[3] = imageData[offset+0];
						presentData[4] = imageData[offset+1];
						presentData[5] = imageData[offset+2];
						presentData[6] = imageData[offset+3];
						presentData[7] = imageData[offset+4];
						presentData[8] = imageData[offset+5];
						presentData[9] = imageData[offset+6];
						presentData[10] = imageData[offset+7];
						presentData[11] = imageData[offset+8];
						presentData[12] = imageData[offset+9];
						presentData[13] = imageData[offset+10];
						presentData[14] = imageData[offset+11];
						presentData[15] = imageData[offset+12];
						presentData[16] = imageData[offset+13];
						presentData[17] = imageData[offset+14];
						presentData[18] = imageData[offset+15];
						presentData[19] = 0;
						MainActivity.sendImageValue(presentData);
						// Progress is in tenths of a percent: after chunk 7200 of a 230400-byte
						// image, 115200/230400 = 0.5, so the bar gets 500 and the label "50.0".
						long sentBytes = chunkNumber*16;
						sendProgress=(float)sentBytes/allLen;
						Log.e("dev1", "presentLEN"+chunkNumber+":"+bytesToHexString(presentData));
						DecimalFormat df=new DecimalFormat("0.0");
						String percent = df.format(sendProgress*100);
						progressBar.setProgress((int)(sendProgress*1000), percent);
						// The last full chunk resets the counters, fills the bar to 1000 and posts
						// the success message after 10 ms, which moves the dialog work onto the
						// main thread through myHandler.
						if ((chunkNumber*16)>=allLen) {
							chunkNumber =0;
							sendProgress = 0;
							allLen = 0;
							timer.cancel();
							progressBar.setProgress(1000, "100.0");
							myHandler.sendEmptyMessageDelayed(SEND_BLE_DATA_SUCCESS, 10);
						}
						
					} 
				} 
			}
		}, 0, 27);
	}
    public void stopSendImageData(){
    	
    	// Does nothing when no timer was ever created; calling Timer.cancel on an already
    	// cancelled timer has no further effect.
    	if (timer != null) {
    		
        	timer.cancel();
        	chunkNumber = 0;
			sendProgress = 0;
			allLen = 0;
    	}
    }
   
    public Bitmap flipVertically(Bitmap source){
    	int w = source.getWidth(); 
		int h = source.getHeight(); 
		Bitmap result = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565); 
		Matrix m = new Matrix(); 
		// 下面的代码实现矩阵的垂直翻转： 
		m.postScale(1, -1); 
		result = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
		return result;
    }
   
	
	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// A dropped link stops the timer and, while the progress popup is still showing,
			// raises the failure dialog, whose button runs dialogListener just like the success
			// dialog.
			if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
				stopSendImageData();
				if (progressPopup != null && progressPopup.isShowing()) {
					
					dialog = Utils.displayDialog(getString(R.string.transfer_image_failed), SetDeviceBackgroundActivity.this, dialogListener);
				}
			} else if ("com.xtremeprog.sdk.ble.characteristic_read".equals(action)) {
				// Any read, write, notification or change broadcast counts as the reply the timer
				// waits for, whatever its contents.
				replyReceived = true;
				byte[] data = bundle.getByteArray("VALUE");
				// Only 20-byte values with 0x24 in byte 1 are examined; the start reply must then
				// match all seven bytes checked by isNeedStartSendImageData.
				if ((data != null)&&(data.length == 20) && (data[1] == 0x24)) {
				  if (isNeedStartSendImageData(data)) {
					if (imageDataBuf != null) {
						startSendImageData(imageDataBuf);
						
					}
				
				   }
			   }
					
			}
			else if ("com.xtremeprog.sdk.ble.characteristic_write".equals(action)) {

				replyReceived = true;
				Log.e("dev1", "*********");
			
			}
			else if ("com.xtremeprog.sdk.ble.characteristic_notification".equals(action)) {
				replyReceived = true;
			}

			else if ("com.xtremeprog.sdk.ble.characteristic_changed".equals(action)) {
				
				replyReceived = true;
				byte[] data = bundle.getByteArray("VALUE");
				// Changed values go through the same start-reply check as read values.
				if ((data != null)&&(data.length == 20) && (data[1] == 0x24)) {
				  if (isNeedStartSendImageData(data)) {
					if (imageDataBuf != null) {
					
						startSendImageData(imageDataBuf);
						
					}
				
				   }
			   }
					
				
			}
		}
	};
	public View.OnClickListener dialogListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both the success and failure paths set dialog, so a click without one does nothing;
			// progressPopup is non-null here because either dialog is raised only while it is set.
			if (dialog != null) {
				stopSendImageData();
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				dialog.dismiss();
				progressPopup.dismiss();
				progressPopup = null;
				dialog = null;
			}
		}
	};

    /**
     * Returns null for null or empty input; the & 0xFF keeps negative bytes to two digits, so -1
     * prints as "ff" and 0x0A as "0a".
     */
    public String bytesToHexString(byte[] src){   
        StringBuilder stringBuilder = new StringBuilder("");   
        if (src == null || src.length <= 0) {   
            return null;   
        }   
        for (int i = 0; i < src.length; i++) {   
            int v = src[i] & 0xFF;   
            String hv = Integer.toHexString(v);   
            if (hv.length() < 2) {   
                stringBuilder.append(0);   
            }   
            stringBuilder.append(hv);   
        }   
        return stringBuilder.toString();   
    }  
    public Boolean isNeedStartSendImageData (byte[] data){
    	
    	// Needs at least seven bytes; true only when bytes 0-6 are exactly 02 24 00 03 41 43 4B,
    	// and the first mismatch returns false.
    	if(data[0] != 0x02){
    		return false;
    	}
    	if(data[1] != 0x24){
    		return false;
    	}
    	if(data[2] != 0x00){
    		return false;
    	}
    	if(data[3] != 0x03){
    		return false;
    	}
    	if(data[4] != 0x41){
    		return false;
    	}
    	if(data[5] != 0x43){
    		return false;
    	}
    	if(data[6] != 0x4B){
    		
    		return false;
    	}
    	return true;
    	
    }
    public Boolean isACKDataBag(byte[] data){
    	
    	// True when bytes 0-3 are 02 24 41 02; reads indices 0 to 3, so the array needs at least
    	// four bytes.
    	if(data[0] != 0x02){
    		return false;
    	}
    	if(data[1] != 0x24){
    		return false;
    	}
    	if(data[2] != 0x41){
    		return false;
    	}
    	if(data[3] != 0x02){
    		return false;
    	}
    	return true;
    }
    public Boolean isNoACKDataBag(byte[] data){
    	
    	// Same shape as isACKDataBag, except byte 2 must be 0x4E.
    	if(data[0] != 0x02){
    		return false;
    	}
    	if(data[1] != 0x24){
    		return false;
    	}
    	if(data[2] != 0x4E){
    		return false;
    	}
    	if(data[3] != 0x02){
    		return false;
    	}
    	return true;
    }
    /** noAck 时发送指定数据包
     * @param imageData
     * @param num
     */
    public void sendWhichBag(byte[] imageData,int num){
    	// Rebuilds one frame with the layout used by startSendImageData; num is 1-based and must
    	// satisfy num*16 <= imageData.length, so num 3 sends bytes 32 to 47 tagged 00 03.
    	byte[] presentData = new byte[20];
		int offset = (num-1)*16;
		presentData[0] = (byte)((num>>8)&0xff);
		presentData[1] = (byte)(num&0xff);
		presentData[2] = (byte)(whichImage&0xff);
		presentData[3] = imageData[offset+0];
		presentData[4] = imageData[offset+1];
		presentData[5] = imageData[offset+2];
		presentData[6] = imageData[offset+3];
		presentData[7] = imageData[offset+4];
		presentData[8] = imageData[offset+5];
		presentData[9] = imageData[offset+6];
		presentData[10] = imageData[offset+7];
		presentData[11] = imageData[offset+8];
		presentData[12] = imageData[offset+9];
		presentData[13] = imageData[offset+10];
		presentData[14] = imageData[offset+11];
		presentData[15] = imageData[offset+12];
		presentData[16] = imageData[offset+13];
		presentData[17] = imageData[offset+14];
		presentData[18] = imageData[offset+15];
		presentData[19] = 0;
		Log.e("dev1","data:"+bytesToHexString(presentData));
		MainActivity.sendImageValue(presentData);
    }
}
