package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one full-screen splash per game from a JSON asset description, adds them hidden to a root
 * view, and shows one selected type at a time.
 */
public class SplashScreen {
	private static final String TAG = "SplashScreen";

	private static final String SPLASH_FILE_NAME = "splash.json";
	/**
	 * Only this asset is read; splash.json above is only opened and closed.
	 */
	private static final String SPLASH_DATA_FILE_NAME = "splash.json.amr";
	private static final String LOGO = "jb_logo";
	private static final String BACKGROUND = "bkg_splash";
	private static final String PLANET = "logo_planet";
	private static final String LOAD_BAR = "load_bar";
	private static final String LOAD_DIVIDER = "load_devider";
	private static final String SPLASH_START = "start";
	private static final String TEXT = "text";
	
	/**
	 * Each game entry holds an array of candidate file names under these keys; a key that is absent
	 * gives that part no file.
	 */
	private static final String[] LIST_PARAMS = {BACKGROUND, PLANET, LOGO, TEXT, LOAD_BAR, LOAD_DIVIDER };
	private static final String DGX = "DGX";
	private static final String DG  = "DG";
	private static final String DC  = "DC";
	private static final String DK  = "DK";
	private static final String DD  = "DD";
	private static final String DT  = "DT";
	private static final String DM  = "DM";
	private static final String DF  = "DF";
	
	/**
	 * Parse order of games; keys not in this list are never read.
	 */
	private static final String[] LIST_GAMES = {DGX, DG, DC, DK, DD, DT, DM, DF}; 
	
	private static final void Log(String msg) {
        Log.e(TAG, msg);
	}
	
	/**
	 * Загуструем нашу структуру для одного объекта
	 */
	private static class GroupSplash {
		public ViewGroup   splash  = null;
		public ClippingImageView loadBar = null;
		
		public GroupSplash(ViewGroup _splash, ClippingImageView _loadBar) {
			this.splash  = _splash;
			this.loadBar = _loadBar;
		}
	}
	
	/** Здесь будем держать нашу структуру данных */
	private HashMap<String, GroupSplash> splashScreen = null;

	/** Данные которые парсим */
	private HashMap<String, HashMap<String, String>> mapSplashImg = null;
	
	/** Текущая сцена для сплэша */
	private String typeSplash;
	
	/** Состояние показан или скрыт */
	private Boolean visibleSplashScreen = false;
	/** Guards the state above, whose Boolean object changes when it is reassigned. */
	private final Object mLock = new Object();

	
	/**
	 * 
	 *  Этот метод парсит файл со сплэш экранами для каждой игры, при этом проверяет существует ли он
	 *  В случае если не существует с сообщает об этом, при этом остальные экраны
	 *  если найдены корректные используем далее.
	 *  
	 * @param _context - контекст
	 * @param _ratio - список префиксов путей к ассетам, в которых ищем файлы
	 * @return
	 */
	private static HashMap<String, HashMap<String, String>> ParseSplashImg(Context _context, ArrayList<Pair<Float, String>> _ratio) {
		// Stays null when nothing parses, so callers must handle a null result as well as an empty
		// map.
		HashMap<String, HashMap<String, String>>  retSplashMap = null;
		
		// Если существует в сборке
    	try {
    		_context.getResources().getAssets().open(SPLASH_FILE_NAME).close();
		} catch (IOException e) {
		}
    	
		InputStream inputSplash = null;
		try {
			inputSplash = _context.getResources().getAssets().open(SPLASH_DATA_FILE_NAME);
		} catch (IOException e) {
		}
		
		if (inputSplash == null) {
			SplashScreen.Log(SPLASH_FILE_NAME + " not found");
		}
			
		// Сами парсим
		JSONObject spJsonObj;
		try  {
			// available() is used as the full file size and a single read fills the buffer; a
			// missing asset makes inputSplash null and lands in the catch, returning null.
			int size = inputSplash.available();
		    byte[] buffer = new byte[size];
		    inputSplash.read(buffer);
		    inputSplash.close();

		    spJsonObj = new JSONObject(new String(buffer));
		} catch (Exception e) {
		    return retSplashMap;
		}

		try  {
			for (String game : LIST_GAMES) {
				JSONObject oneSplashObj = spJsonObj.optJSONObject(game);
				if (oneSplashObj != null) {
					
					HashMap<String, String> retOneGame = null;
					
					for(String param:LIST_PARAMS) {
						if (!oneSplashObj.has(param))
							continue;
						JSONArray arrayFileName = oneSplashObj.getJSONArray(param);
						
						// Ищем файл, если нашли используем его далее,
						// если не нашли идем дальше.
						String retNameFile = null;
						for(int i = 0; i < arrayFileName.length(); ++i) {
							String testNameFile = arrayFileName.optString(i, "");
							if (!testNameFile.isEmpty()) {
								// For each candidate name, path prefixes are tried in list order
								// and the first existing asset wins, so earlier prefixes take
								// priority.
								for (Pair<Float, String> cur_ratio:_ratio) {
									try {
										InputStream ins = _context.getResources().getAssets().open(cur_ratio.second + testNameFile, AssetManager.ACCESS_UNKNOWN);
										if (ins == null)
											continue;
										ins.close();
										// First found param will be used
										retNameFile = cur_ratio.second + testNameFile;
										break;
									} catch (IOException e) {
									}									
								}
							}
							// Если нашли выходим проверять списки дальше...
							if (retNameFile != null) {
								break;
							}
						}

						if (retNameFile != null) {
							if (retOneGame == null) {
								retOneGame = new HashMap<String, String>();
							}
							retOneGame.put(param, retNameFile);
						}
					}

					// Only a game where a file was found is stored.
					if (retOneGame != null) {
						if (retSplashMap == null) {
							retSplashMap = new HashMap<String, HashMap<String, String>>();
						}
						retSplashMap.put(game, retOneGame);
					}
				}
			}
		} catch (JSONException e) {
		}
		
		return retSplashMap;
	}
	

	
	/**
	 * Создаем экран заставки мы парсим нашу структуру, загружаем картинки в зависимости от разрешения
	 * и запихиваем их в FrameLayout, если какой то один сплаш не валиден то ошибку выдаем
	 * но если найден валидный по списку то все валидно...
	 * 
	 * @param _context
	 * @param _screenInfo
	 * @param _ratio
	 * @param _mapSplashImg
	 */
	private static HashMap<String, GroupSplash> CreateSplash(Context _context, Utils.ScreenInfo _screenInfo, ArrayList<Pair<Float, String>> _ratio, HashMap<String, HashMap<String, String>> _mapSplashImg) {
		// A null map, which ParseSplashImg can return, gives no splash.
		if (_mapSplashImg == null || _mapSplashImg.isEmpty()) {
			return null;
		}
		
		HashMap<String, GroupSplash> splashScreens = null;
		AssetManager am = _context.getResources().getAssets();
    	splashScreens = new HashMap<String, GroupSplash>();

    	// Создаем структуру для каждой сцены... и заносим туда все наши изображения
    	Iterator<Map.Entry<String, HashMap<String, String>>> it = _mapSplashImg.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, HashMap<String, String>> splash_element = it.next();
            HashMap<String, String> splashImg = splash_element.getValue();

    		// Сам сплеш
            FrameLayout splashScreen = new FrameLayout(_context);
    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.MATCH_PARENT,
    				FrameLayout.LayoutParams.MATCH_PARENT);
    		splashScreen.setLayoutParams(params);
    		splashScreen.setBackgroundColor(Color.WHITE);    

    		// Задний фон
    		if (splashImg.containsKey(SplashScreen.BACKGROUND)) {
    			// Children are added back to front: background, planet, logo, load bar, text.
    			ImageView imageView =  createImageView(_context, am, _screenInfo, splashImg.get(SplashScreen.BACKGROUND), 0, 0, 0, 0, StateScale.SCALE_MAX, Gravity.CENTER);
        		splashScreen.addView(imageView);
    		}

    		// Планет
    		if (splashImg.containsKey(SplashScreen.PLANET)) {
    			ImageView imageView =  createImageView(_context, am, _screenInfo, splashImg.get(SplashScreen.PLANET), 0, 0, 0.8f, 1.3f, StateScale.SENSOR, Gravity.CENTER);
        		splashScreen.addView(imageView);
    		}
    		
    		// Логотип создаем
    		if (splashImg.containsKey(SplashScreen.LOGO)) {
    			// Gravity -1 sets every gravity bit; the logo is also offset 20 px from the top
    			// left.
    			ImageView imageView =  createImageView(_context, am, _screenInfo, splashImg.get(SplashScreen.LOGO), 20, 20, 0.2f, 0.4f, StateScale.SENSOR, -1);
        		splashScreen.addView(imageView);
    		}
    		
    		int margin_top_loaderBar = 0;
    		float img_height = -1.0f;
    		ClippingImageView loadbar = null;
       		
    		// Если нет разделителя бару то и аниматор не создаем
    		try {
	    		// A missing divider entry throws NullPointerException, caught below, so the splash
	    		// gets no load bar and is dropped.
	    		if(!splashImg.get(SplashScreen.LOAD_DIVIDER).isEmpty()) {
					Bitmap bkg_bitmap  = UniversalImage.getImage(_context, am, splashImg.get(SplashScreen.LOAD_BAR));
					loadbar = new ClippingImageView(_context);
					
					loadbar.setImage(bkg_bitmap, UniversalImage.getImage(_context, am, splashImg.get(SplashScreen.LOAD_DIVIDER)));
					loadbar.changeStateProgress(ClippingImageView.ProgressState.INFINITY);
			   
					img_height = bkg_bitmap.getHeight();
					float img_width  = bkg_bitmap.getWidth();
					float ratio =  (img_height/img_width);
					// Bar is 70% of screen width with the bitmap's aspect kept; e.g. a 400x40
					// bitmap on a 1000 px wide screen becomes 700x70.
					img_width = _screenInfo.mScreenWidth * 0.7f;
					img_height = ratio*img_width;
					
					params = new FrameLayout.LayoutParams(
								(int)img_width, (int)img_height, Gravity.CENTER_HORIZONTAL);
					// Puts the bar's bottom at 99% of screen height; on a 2000 px tall screen with
					// a 70 px bar the top margin is 1910.
					margin_top_loaderBar = (int)( _screenInfo.mScreenHeight * 0.99f - img_height );
					params.setMargins(0, margin_top_loaderBar, 0, 0);
					loadbar.setLayoutParams(params);
	
					splashScreen.addView(loadbar);
					splashScreen.setClipChildren(false);
	    		}
			} catch (Exception e) {
			}

    		// Сам текст
    		if (splashImg.containsKey(SplashScreen.TEXT)) {
        		// Text sits half a bar height above the bar's top; with no bar the offset is 0.
        		ImageView imageView =  createImageView(_context, am, _screenInfo, splashImg.get(SplashScreen.TEXT), 0, (int)(margin_top_loaderBar - 0.5f*img_height), 0.26f, 0.4f, StateScale.ONLY_LANDSCAPE, Gravity.CENTER_HORIZONTAL);
        		splashScreen.addView(imageView);
    		}
    		
        	// Если что то заполнили то заносим в структуру, в противном случае спасатель не работает для этой игры... 
        	// сбрасываем все параметры чтобы опять все не накосячить...
    		if (splashScreen.getChildCount() < 2 || loadbar == null) {
    			splashScreen.removeAllViews();
    			SplashScreen.Log("From game "+splash_element.getKey() + " splash not supposted");
	        	continue;
    		}
    		splashScreens.put(splash_element.getKey(), new GroupSplash(splashScreen, loadbar));
        }
              
        return splashScreens;
	}

	static private enum StateScale {
		SCALE_MAX,
		ONLY_LANDSCAPE,
		SENSOR
	}
	
    /**
     * 
     * Создаем изображение. Мы можем вписать исходное изображение в западку или вписать 
     * в зависимости от ориентации, от контекста, от менеджера по работе с ассетами.
     * 
     * @param _context
     * @param _manager
     * @param _screenInfo
     * @param pathToFile - путь к файлу по которму берем картинку
     * @param _x - Позиция по Х в frame
     * @param _y - Позиция по Y в frame
     * @param _scaleLandscape - процентное заполнение экрана при ориентации лэндскейп
     * @param _scalePortrait - процентное заполнение экрана при ориентации портрет
     * @param _stateScale - способ масштабирования картинки
     * @param _gravity - гравитация картинки в frame
     * @return
     */
	private static ImageView createImageView(
									Context 		 _context, 
									AssetManager 	 _manager,
									Utils.ScreenInfo _screenInfo,
									String 			 pathToFile, 
									int 			 _x, 
									int 			 _y,
									float 			 _scaleLandscape, 
									float 		     _scalePortrait,
									StateScale		 _stateScale,
									int 			 _gravity
			) {
		
		Bitmap bkg_bitmap  = UniversalImage.getImage(_context, _manager, pathToFile);

		float img_width  = bkg_bitmap.getWidth();
		float img_height = bkg_bitmap.getHeight();
			
		float ratio =  (img_width/img_height);
		if (_stateScale == StateScale.SCALE_MAX) {
			// Cover scaling: the larger factor fills the screen in both directions and crops the
			// rest.
			float _scale = Math.max(_screenInfo.mScreenWidth/img_width, _screenInfo.mScreenHeight/img_height);
			img_width  *= _scale;
			img_height *= _scale;
				
		} else {
			// ONLY_LANDSCAPE always uses the landscape width fraction, whatever the orientation.
			if (_screenInfo.mLandscape || _stateScale == StateScale.ONLY_LANDSCAPE) {
				img_width = _screenInfo.mScreenWidth*_scaleLandscape;
				img_height = img_width/ratio;
				
			} else {
				img_width = _screenInfo.mScreenWidth*_scalePortrait;
				img_height = img_width/ratio;
			}
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int)img_width, (int)img_height, _gravity);
		params.setMargins(_x, _y, 0, 0);
		 
		
		ImageView imageView=new ImageView(_context);
		imageView.setBackgroundDrawable(new BitmapDrawable(_context.getResources(), bkg_bitmap));

		imageView.setLayoutParams(params);
		
		return imageView;
	}
	
	
	public boolean splashIsSupport() {
		// Хотя бы одна сплэш сцена должна существать
		return splashScreen != null;
	}

	/**
	 * 
	 * Обновляет процесс загрузки для текущего типа
	 * 
	 * @param percent - процент заполнения от 0 до 1 и выше
	 * @param status - имя вилки которую активируем, если найдена, в ней кадры расставлены и
	 * UV координаты, все нарезано, в противном случае инфинити будет работать или вообще не работать
	 * в зависимости от ситуации.
	 */
	public void setProgress(float percent, String status) {
		synchronized (mLock) {
			if (splashScreen != null) {
				// Assumes typeSplash names a stored splash; otherwise currScreen is null and this
				// throws.
				GroupSplash currScreen = splashScreen.get(typeSplash);
				ClippingImageView currLoadBar = currScreen.loadBar;
				// The first progress update switches the bar from infinite animation to controlled
				// progress for good.
				if (ClippingImageView.ProgressState.INFINITY == currLoadBar.getStateProgress()) {
					currLoadBar.changeStateProgress(ClippingImageView.ProgressState.CONTROLL);
				}
				currLoadBar.setPercent(percent, status);
			}
		}
	}
	/**
	 * Показать сплеш скрин
	 * @return
	 */
	public boolean splashShow() {
		synchronized (mLock) {
			if(!visibleSplashScreen && splashScreen != null) {
				GroupSplash currScreen = splashScreen.get(typeSplash);
				if (currScreen.splash != null) {
					currScreen.splash.setVisibility(View.VISIBLE);
				}
				
				// Если нет этих данных стартовую делаем
				if (currScreen.loadBar != null && ClippingImageView.ProgressState.INFINITY == currScreen.loadBar.getStateProgress()) {
					currScreen.loadBar.playInfinity();
				}
				
				visibleSplashScreen = true;
			}

			return visibleSplashScreen;
		}
	}
	
	public boolean splashHide() {
		synchronized (mLock) {
			if(visibleSplashScreen && splashScreen != null) {
				GroupSplash currScreen = splashScreen.get(typeSplash);
				if (currScreen.splash != null) {
					currScreen.splash.setVisibility(View.GONE);
				}
				
				if (currScreen.loadBar != null) {
					currScreen.loadBar.stop();
				}
				visibleSplashScreen = false;
			}

			return visibleSplashScreen;
		}
	}

	public boolean splashIsShowing() {
		boolean ret = false;
		synchronized (mLock) {
			if (splashScreen != null) {
				GroupSplash currScreen = splashScreen.get(typeSplash);
				if (currScreen.splash.getVisibility() == View.VISIBLE) {
					ret = true;
				} else 
					ret = false;
			}
			return ret;
		}
	}
	
	/**
	 * Выбор текущей сцены
	 * @param type - тип сцены DGX DG DC ...
	 * @return
	 */
	boolean setTypeSplash(String type) {
		boolean ret = false;
		String tmpCurrType = null;
		for (String name:LIST_GAMES) {
			if (name.compareTo(type) == 0) {
				tmpCurrType = name;
				break;
			}
		}
		
		synchronized (mLock) {
			if (splashScreen == null) {
				SplashScreen.Log(" splash screen is empty");
			} else if (!splashScreen.containsKey(tmpCurrType)) {
				SplashScreen.Log("Not Found splash " + tmpCurrType);
			} else {
				if (splashScreen.get(tmpCurrType) == null) {
					SplashScreen.Log("Not Found splash " + tmpCurrType);
				}
			}
		}

		// Only a splash that was built is selected; typeSplash is set whenever one was.
		if (tmpCurrType != null && splashScreen != null && splashScreen.get(tmpCurrType) != null) {
			if (tmpCurrType.compareTo(typeSplash) != 0) {
				ret = true;
				boolean tmpVisible = visibleSplashScreen;
				if (tmpVisible) {
					splashHide();
				}
				typeSplash = tmpCurrType;
				if (tmpVisible) {
					splashShow();
				}
			}
		}

		return ret;
	}
	
	public String getTypeSplash() {
		return typeSplash;
	}
	
	public void destroy() {
		try {
			if (splashScreen != null) {
				Iterator<Map.Entry<String, GroupSplash>> it = splashScreen.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, GroupSplash> splash_element = it.next();

					GroupSplash currScreen = splash_element.getValue();
					ViewGroup       sp =                currScreen.splash;
					ClippingImageView lb =              currScreen.loadBar;

					// Overwrites typeSplash with each key as a side effect.
					typeSplash = splash_element.getKey();

					if (lb != null) {
						lb.Destroy();
					}

					if (sp != null) {
						ViewManager rootView = (ViewManager) sp.getParent();
						if (rootView != null) {
							rootView.removeView(sp);
						}
						sp.removeAllViews();
						sp.destroyDrawingCache();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 
	 * @param _context - контекст
	 * @param _root - вьюха куда будем сплеш вносить
	 * @param _screenInfo - параметры экрана
	 * @param _ratio - список префиксов путей к ассетам
	 * @param _typeSplash - тип сцены по умолчанию
	 */
	public SplashScreen(Context _context, ViewGroup _root, Utils.ScreenInfo _screenInfo, ArrayList<Pair<Float, String>> _ratio, String _typeSplash) {
		// Парсинг файла с сплешами...
		mapSplashImg = ParseSplashImg(_context, _ratio);
		// A null map is logged, and the splash carries on unsupported.
		if (mapSplashImg == null) SplashScreen.Log("Splash screen not parsed");

		// Инициализируем универсальные данные
		UniversalImage.Init();
		// Создаем структуру данных для отображения
		splashScreen = CreateSplash(_context, _screenInfo, _ratio, mapSplashImg);
		UniversalImage.Destroy();
		if (splashScreen == null) new Exception("Splash screen not created"); 

		// Данные с файла больше не нужны
		if (mapSplashImg != null) mapSplashImg.clear();
		mapSplashImg = null;

		if (splashScreen != null) {
			boolean defSplashType = false;
			Iterator<Map.Entry<String, GroupSplash>> it = splashScreen.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, GroupSplash> splash_element = it.next();

				GroupSplash currScreen = splash_element.getValue();
				ViewGroup  sp =                currScreen.splash;
				
				// Without a match for _typeSplash, typeSplash ends as the last key in HashMap
				// iteration order, which is unspecified.
				typeSplash = splash_element.getKey();

				if (defSplashType == false && _typeSplash.compareTo(typeSplash) == 0) {
					defSplashType = true;
				}

				final int count = _root.getChildCount();
				// Inserts before the last child, so the root's last child stays on top of all
				// splashes.
				_root.addView(sp, ((count==0) ? 0 : (count-1)));

				visibleSplashScreen = false;

				sp.setVisibility(View.GONE);
			}
			
			if (defSplashType) {
				typeSplash = _typeSplash;
			}
		}
	}
}
