package com.ibm.collaboration.realtime.migration;

/**
 * ServiceInterface for plugin migration handling
 * 
 */
public interface MigrationService {

    /**
     * The fully qualified interface name, used as the lookup key for this service type.
     */
    public static final String SERVICE_TYPE = MigrationService.class.getName();
    
    /**
     * Determines if plugin migration is enabled or disabled
     * @return enabled if true, disabled if false
     */
    public boolean pluginMigrationEnabled();

    /**
     * Kicks off migration handling for previous generation to current generation plugins
     * @return true if migrated successfully, false if not
     */
    public boolean handleMigration();

}
