/*
 * Reads and writes device settings in the app's KV store, choosing each setting's key from a model
 * type. The getSP...String methods map a model type to a key name, the getLimit... methods read
 * that key with a fixed default, and the save... methods write the model type and then values
 * under keys chosen for it. The no-argument variants read device_model_type at call time, so
 * writing that key changes which keys later reads and writes use. The overloads taking a type let
 * callers read another model's keys without changing the stored one.
 */
package com.mibetia.vapor.dao;

import com.mibetia.vapor.App;
import com.mibetia.vapor.common.Constants;
import com.mibetia.vapor.common.KV;
import com.mibetia.vapor.util.Utils;

public class ConfigDao {

  /**
   * The store is fetched anew on each call from App.instance, which must already be set.
   */
  private static KV getStore() {
    return App.getmKV(App.instance);
  }

  public static int getModelType() {
    return getStore().getInt("device_model_type",
        Constants.MODEL_TYPE_COMMON);
  }

  public static String getSPPowerString() {
    String tPowerStr = "ti_power_limit";
    int pType = getModelType();
    // Any type other than the three checked falls back to "ti_power_limit".
    if (pType == Constants.MODEL_TYPE_NI_200) {
      tPowerStr = "ni_power_limit";
    } else if (pType == Constants.MODEL_TYPE_SS) {
      tPowerStr = "ss_power_limit";
    } else if (pType == Constants.MODEL_TYPE_COMMON) {
        tPowerStr = "power_limit";
      }
    return tPowerStr;
  }
  /**
   * Same mapping as above but for an explicit type instead of the stored one.
   */
  public static String getSPPowerString(int pType) {
      String tPowerStr = "ti_power_limit";
      if (pType == Constants.MODEL_TYPE_NI_200) {
        tPowerStr = "ni_power_limit";
      } else if (pType == Constants.MODEL_TYPE_SS) {
        tPowerStr = "ss_power_limit";
      } else if (pType == Constants.MODEL_TYPE_COMMON) {
        tPowerStr = "power_limit";
        }
      return tPowerStr;
    }
  public static int getTempUnit() {
    return getStore().getInt("device_temp_unit", 0);
  }
  public static String getSPTimeLimitString() {
    String tTimeStri = "ti_work_time";
    int pType = getModelType();
    if (pType == Constants.MODEL_TYPE_NI_200) {
      tTimeStri = "ni_work_time";
    } else if (pType == Constants.MODEL_TYPE_SS) {
      tTimeStri = "ss_work_time";
    } else if (pType == Constants.MODEL_TYPE_COMMON) {
      tTimeStri = "normal_work_time";
    }
    return tTimeStri;
  }
  public static String getSPTimeLimitString(int pType) {
      String tTimeStri = "ti_work_time";
      if (pType == Constants.MODEL_TYPE_NI_200) {
        tTimeStri = "ni_work_time";
      } else if (pType == Constants.MODEL_TYPE_SS) {
        tTimeStri = "ss_work_time";
      } else if (pType == Constants.MODEL_TYPE_COMMON) {
        tTimeStri = "normal_work_time";
      }
      return tTimeStri;
    }
  public static String getSPTemperatureLimitString() {
    // Unlisted types use "ti_limit"; the COMMON model uses the "sp_temp_limit_fake" key.
    String tTempStr = "ti_limit";
    int pType = getModelType();
    if (pType == Constants.MODEL_TYPE_NI_200) {
      tTempStr = "ni_limit";
    } else if (pType == Constants.MODEL_TYPE_SS) {
      tTempStr = "ss_limit";
    }else if (pType == Constants.MODEL_TYPE_COMMON) {
        tTempStr = "sp_temp_limit_fake";
      }
    return tTempStr;
  }
  public static String getSPTemperatureLimitString(int pType) {
      String tTempStr = "ti_limit";
      if (pType == Constants.MODEL_TYPE_NI_200) {
        tTempStr = "ni_limit";
      } else if (pType == Constants.MODEL_TYPE_SS) {
        tTempStr = "ss_limit";
      }else if (pType == Constants.MODEL_TYPE_COMMON) {
          tTempStr = "sp_temp_limit_fake";
        }
      return tTempStr;
    }
  /**
   * Returns 500 when the key for the current model is absent.
   */
  public static int getLimitPower100() {
    return getStore().getInt(getSPPowerString(),
        500);
  }
  public static int getLimitPower100(int pType) {
      return getStore().getInt(getSPPowerString(pType),
          500);
  }
  /**
   * Defaults to 100 when no limit is stored.
   */
  public static int getLimitTemperature() {
    return getStore().getInt(
        getSPTemperatureLimitString(),
        100);
  }
  public static int getLimitTemperature(int modeType) {
	    return getStore().getInt(
	        getSPTemperatureLimitString(modeType),
	        100);
	  }

  /**
   * Defaults to 10 when no work time is stored.
   */
  public static int getLimitWorkTime() {
    return getStore().getInt(getSPTimeLimitString(),
        10);
  }
  public static int getLimitWorkTime(int modeType) {
      return getStore().getInt(getSPTimeLimitString(modeType),
          10);
    }
  /**
   * The COMMON model allows 5 to 10, and every other type allows 10 to 20, together with the
   * minimum below.
   */
  public static int getMaxSmokeTimeConstant() {

    int maxSmokeTime = 20;
    if (getModelType() == Constants.MODEL_TYPE_COMMON) {
      maxSmokeTime = 10;

    }
    return maxSmokeTime;
  }

  public static int getMaxPowerConstant() {

    // Upper power limits come from Utils: the ordinary limit for COMMON, the other limit
    // otherwise.
    int maxPower = Utils.SettingOtherPowerUpperLimit;
    if (getModelType() == Constants.MODEL_TYPE_COMMON) {
      maxPower = Utils.SettingOrdinaryPowerUpperLimit;
    }
    return maxPower;
  }

  public static int getMinSmokeTimeConstant() {

    int minSmokeTime = 10;
    if (getModelType() == Constants.MODEL_TYPE_COMMON) {
      minSmokeTime = 5;

    }

    return minSmokeTime;
  }

  public static void saveCurrentPower(int powerVal100, int time) {
    // Time is kept only when min < time <= max, checked against the model stored before this call;
    // for COMMON, 5 is replaced but 6 to 10 are kept.
    if (time <= getMinSmokeTimeConstant()
        || time > getMaxSmokeTimeConstant()) {
      time = getLimitWorkTime();
    }
    // The model type is set to 2 before saving, so the power and time keys below are those chosen
    // for type 2.
    getStore().put("device_model_type",
        2).commit();

    getStore().put(getSPPowerString(), powerVal100)
        .put(getSPTimeLimitString(), time)
        .commit();

  }

  /**
   * maxTime is written without any range check.
   */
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

    // The model type is committed first so that the temperature and power keys below follow the
    // new modelType.
    getStore().put("device_model_type", modelType).commit();

    // Temperature, unit and power are written in one commit.
    getStore().put(getSPTemperatureLimitString(), tempVal)
        .put("device_temp_unit", unit)
        .put(ConfigDao.getSPPowerString(), power100).commit();
  }
}
