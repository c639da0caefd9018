/*
 * Carries one command as three strings, command, option and path, which Gson maps to keys of the
 * same names. It has plain getters and setters.
 */
package com.altania.datatype;

import com.google.gson.annotations.SerializedName;

public class CommandInfo {
    /**
     * Seven command-name constants are defined alongside the class, but setCommand accepts any
     * string and never checks it against them.
     */
    public static final String COMMAND_GET_LOG = "get_log";
    public static final String COMMAND_SET_LOG_LEVEL = "set_log_level";
    public static final String COMMAND_FACTORY_RESET = "factory_reset";
    public static final String COMMAND_REMOVE_DEF_MUSIC = "remove_def_music";

    public static final String COMMAND_INSTALL_APP = "install_app";
    public static final String COMMAND_UNINSTALL_APP = "uninstall_app";
    public static final String COMMAND_GET_APP_LIST = "get_app_list";
    @SerializedName("command")
    private String command;
    @SerializedName("option")
    private String option;
    @SerializedName("path")
    private String path;

    /**
     * The explicit no-argument constructor lets the object be built empty and then filled through
     * setters or by Gson.
     */
    public CommandInfo() {
    }

    @Override
    public String toString() {
        return "CommandInfo{" +
                "command='" + command + '\'' +
                ", option='" + option + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    public String getCommand() {
        return command;
    }

    public String getOption() {
        return option;
    }

    public String getPath() {
        return path;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
