/*
 * Single-choice app list bound to calculator_app; a tap stores the package and closes the list.
 */
package com.welveno.activity;

/**
 * Chooses the app that the panel's calculator tile opens, stored under calculator_app.
 */
public class ChooseCalculatorSettings extends AppListActivity {
    public ChooseCalculatorSettings() {
        super("calculator_app");
    }
}
