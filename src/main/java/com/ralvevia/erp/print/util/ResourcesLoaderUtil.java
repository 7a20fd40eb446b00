/*
 * Loads classpath resources through Spring's ClassPathResource as a URL, a URL string or an input
 * stream. Lookup failures are logged and returned as null, except in load, which throws instead.
 */
package com.ralvevia.erp.print.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * 类路径资源加载工具
 */
public class ResourcesLoaderUtil {
    private static final Logger log = LoggerFactory.getLogger(ResourcesLoaderUtil.class);

  private ResourcesLoaderUtil() {
  }

  /**
   * 获取资源URL
   */
  public static URL loadURL(String path) {
      try {
          Resource resource = new ClassPathResource(path);
          return resource.getURL();
      } catch (Exception e) {
          log.error("loadURL error url = {}", path, e);
          return null;
      }

  }

  /**
   * 获取资源路径
   */
  public static String load(String path) {
    // requireNonNull turns a null from a failed loadURL into a NullPointerException, so this never
    // returns null.
    return Objects.requireNonNull(loadURL(path)).toString();
  }

  /**
   * 获取资源流
   */
  public static InputStream loadStream(String name) {
      Resource resource = new ClassPathResource(name);
      try {
          // The caller owns the returned stream and must close it; a missing resource gives null
          // after logging.
          return resource.getInputStream();
      } catch (Exception e) {
          log.error("loadStream error name = {}", name, e);
          return null;
      }
  }

}
