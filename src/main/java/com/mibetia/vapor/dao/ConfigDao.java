package com.mibetia.vapor.dao;

import com.mibetia.vapor.App;
import com.mibetia.vapor.common.KV;
import com.mibetia.vapor.util.Utils;

public class ConfigDao {

  /**
   * Every setting below is read from and written to this one app-wide store.
   */
  private static KV getStore() {
    return App.getmKV(App.instance);
  }

  /**
   * Defaults to 2 when unset. Types 1, 2 and 3 choose their own keys; any other value falls back
   * to the "ti_" keys.
   */
  public static int getModelType() {
    return getStore().getInt("device_model_type",
        2);
  }

  public static String getSPPowerString() {
    String tPowerStr = "ti_power_limit";
    int pType = getModelType();
    if (pType == 1) {
      tPowerStr = "ni_power_limit";
    } else if (pType == 3) {
      tPowerStr = "ss_power_limit";
    } else if (pType == 2) {
        tPowerStr = "power_limit";
      }
    return tPowerStr;
  }
  /**
   * Same key mapping, but for a given type instead of the stored one.
   */
  public static String getSPPowerString(int pType) {
      String tPowerStr = "ti_power_limit";
      if (pType == 1) {
        tPowerStr = "ni_power_limit";
      } else if (pType == 3) {
        tPowerStr = "ss_power_limit";
      } else if (pType == 2) {
        tPowerStr = "power_limit";
        }
      return tPowerStr;
    }
  public static int getTempUnit() {
    int tmpUnit = getStore().getInt("device_temp_unit", 0);
    return tmpUnit;
  }
  public static String getSPTimeLimitString() {
    String tTimeStri = "ti_work_time";
    int pType = getModelType();
    if (pType == 1) {
      tTimeStri = "ni_work_time";
    } else if (pType == 3) {
      tTimeStri = "ss_work_time";
    } else if (pType == 2) {
      tTimeStri = "normal_work_time";
    }
    return tTimeStri;
  }
  public static String getSPTimeLimitString(int pType) {
      String tTimeStri = "ti_work_time";
      if (pType == 1) {
        tTimeStri = "ni_work_time";
      } else if (pType == 3) {
        tTimeStri = "ss_work_time";
      } else if (pType == 2) {
        tTimeStri = "normal_work_time";
      }
      return tTimeStri;
    }
  public static String getSPTemperatureLimitString() {
    String tTypeStr = "ti_limit";
    int pType = getModelType();
    if (pType == 1) {
      tTypeStr = "ni_limit";
    } else if (pType == 3) {
      tTypeStr = "ss_limit";
    }else if (pType == 2) {
        // Type 2 keeps its temperature limit under this key, not one with a material prefix.
        tTypeStr = "sp_temp_limit_fake";
      }
    return tTypeStr;
  }
  public static String getSPTemperatureLimitString(int pType) {
      String tTypeStr = "ti_limit";
      if (pType == 1) {
        tTypeStr = "ni_limit";
      } else if (pType == 3) {
        tTypeStr = "ss_limit";
      }else if (pType == 2) {
          tTypeStr = "sp_temp_limit_fake";
        }
      return tTypeStr;
    }
  public static int getLimitPower100() {
    int power = getStore().getInt(getSPPowerString(),
        500);
    return power;
  }
  public static int getLimitPower100(int pType) {
      int power = getStore().getInt(getSPPowerString(pType),
          500);
      return power;
  }
  public static int getLimitTemperature() {
    int temperature = getStore().getInt(
        getSPTemperatureLimitString(),
        100);
    return temperature;
  }
  public static int getLimitTemperature(int modeType) {
	    int temperature = getStore().getInt(
	        getSPTemperatureLimitString(modeType),
	        100);
	    return temperature;
	  }

  public static int getLimitWorkTime() {
    int time = getStore().getInt(getSPTimeLimitString(),
        10);
    return time;
  }
  public static int getLimitWorkTime(int modeType) {
      int time = getStore().getInt(getSPTimeLimitString(modeType),
          10);
      return time;
    }
  /**
   * Type 2 allows 5..10; all other types allow 10..20.
   */
  public static int getMaxSmokeTimeConstant() {

    int maxSmokeTime = 20;
    if (getModelType() == 2) {
      maxSmokeTime = 10;

    }
    return maxSmokeTime;
  }

  public static int getMaxPowerConstant() {

    int maxPower = Utils.SettingOtherPowerUpperLimit;
    if (getModelType() == 2) {
      maxPower = Utils.SettingOrdinaryPowerUpperLimit;
    }
    return maxPower;
  }

  public static int getMinSmokeTimeConstant() {

    int minSmokeTime = 10;
    if (getModelType() == 2) {
      minSmokeTime = 5;

    }

    return minSmokeTime;
  }

  public static void saveCurrentPower(int powerVal100, int time) {
    // A time is kept only if it is above min and at most max. For type 2, 5 is replaced but 10 is
    // kept. Min and max here depend on the model type stored before this call.
    if (time <= getMinSmokeTimeConstant()
        || time > getMaxSmokeTimeConstant()) {
      time = getLimitWorkTime();
    }
    // The type is forced to 2 before the keys are chosen, so power and time go to the type 2 keys.
    // The fallback time above was read under the previous type.
    getStore().put("device_model_type",
        2).commit();

    getStore().put(getSPPowerString(), powerVal100)
        .put(getSPTimeLimitString(), time)
        .commit();

  }

  public static void saveCurrentMaxSmokeTime(int maxTime) {

    getStore().put(getSPTimeLimitString(), maxTime).commit();

  }

  public static void saveCurrentTemperature(int modelType, int temp, int power100,
      int unit) {

    /**
     * When unit == 0 the given temperature is Fahrenheit;
     * it is always stored in Celsius.
     */
    int tempVal = temp;
    if (unit == 0) {

      tempVal = App.F2cent(temp);
    }

    // This is written first because the key getters below read the stored type, so the values land
    // under this model's keys.
    getStore().put("device_model_type", modelType).commit();

    getStore().put(getSPTemperatureLimitString(), tempVal)
        .put("device_temp_unit", unit)
        .put(ConfigDao.getSPPowerString(), power100).commit();
  }
}
