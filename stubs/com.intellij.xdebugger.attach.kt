// Stand-in for the host IDE's API: hosts to attach to.
package com.intellij.xdebugger.attach

interface XAttachHost

class LocalAttachHost : XAttachHost
