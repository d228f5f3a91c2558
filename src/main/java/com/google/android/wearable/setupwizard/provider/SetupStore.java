package com.google.android.wearable.setupwizard.provider;

import com.google.android.clockwork.common.setup.Optin;
import com.google.android.clockwork.common.setup.wearable.Command;

import java.util.List;

/**
 * Interface for implementations that will house setup status data.
 */
public interface SetupStore {

  /**
   * Sets the setup status on the device.
   */
  boolean setSetupStatus(int status);

  /**
   * Returns this device's setup status.
   */
  int getSetupStatus();

  /**
   * Returns the timestamp of when this device's setup status was updated.
   */
  long getStatusUpdateTime();

  /**
   * Updates a device's {@link Optin} state.
   */
  void updateOptin(Optin optin);

  /**
   * @return a list of {@link Optin}s for the target device.
   */
  List<Optin> getOptins();

  /**
   * Adds a {@link Command} to the target commands list.
   */
  void updateCommand(Command command);

  /**
   * @return a list of {@link Command}s for the target device.
   */
  List<Command> getCommands(Integer type);
}
