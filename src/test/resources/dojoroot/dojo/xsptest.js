dojo.provide("dojo.xsptest");
