package ui

/** Marks an activity whose lifecycle the SDK hooks (DNSDK). */
interface ActivityHooks
