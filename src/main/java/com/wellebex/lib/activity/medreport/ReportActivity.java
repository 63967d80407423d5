package com.wellebex.lib.activity.medreport;

import android.app.Activity;

/**
 * 报告界面（仅用其类名作日志标签）
 */
public class ReportActivity extends Activity {
}
