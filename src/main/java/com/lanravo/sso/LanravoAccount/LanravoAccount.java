package com.lanravo.sso.LanravoAccount;

/**
 * A Lanravo account kept on the device, named by its username.
 */
public class LanravoAccount {
    private final String name;

    public LanravoAccount(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
