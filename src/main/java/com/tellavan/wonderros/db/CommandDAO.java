package com.tellavan.wonderros.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** SKELETON: to be written for real. */
public class CommandDAO {
    public CommandDAO(Context context, String robot) {
    }

    public List<CommandModel> query(int type) {
        return new ArrayList<>();
    }
}
