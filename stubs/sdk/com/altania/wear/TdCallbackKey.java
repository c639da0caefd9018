package com.altania.wear;

import java.util.Objects;

/**
 * Stand-in for the wearable SDK's callback key: device identify, service, command and a name.
 */
public class TdCallbackKey {
    private final String identify;
    private final int serviceId;
    private final int commandId;
    private final String name;

    public TdCallbackKey(String identify, int serviceId, int commandId, String name) {
        this.identify = identify;
        this.serviceId = serviceId;
        this.commandId = commandId;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TdCallbackKey)) {
            return false;
        }
        TdCallbackKey key = (TdCallbackKey) o;
        return serviceId == key.serviceId && commandId == key.commandId
                && Objects.equals(identify, key.identify) && Objects.equals(name, key.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identify, serviceId, commandId, name);
    }

    @Override
    public String toString() {
        return identify + "/" + serviceId + "." + commandId + "/" + name;
    }
}
