/*
 * Builds tools at runtime from a JSON list stored in the app assets, binding each entry to a
 * method found by reflection. onCreateTools reads the asset, and createReflectiveTool turns each
 * entry into a ReflectiveAppTool that holds the Method, a target instance and a tree of ParamMeta
 * and ItemsMeta parsed recursively from the entry's params. When a tool executes, buildInvokeArgs
 * puts each declared argument at its recorded index, turning JSON objects and arrays into class
 * instances, arrays or lists, and fills the remaining slots with the service as a Context or with
 * null. Failures while loading are logged and drop the tool, while failures during a call become
 * error results.
 */
package com.lorlarix.apptoolsdk;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基于注解的工具服务基类。
 *
 * <p>运行时，本类读取 {@code assets/app_tools.json}（由 apptoolsdk-compiler 注解处理器生成），
 * 通过反射调用其中描述的方法。
 */
public abstract class AnnotatedToolService extends AppToolProviderService {

    private static final String TAG = "AnnotatedToolService";
    /**
     * The asset name is opened by loadToolsJson and is also shown in log messages.
     */
    private static final String TOOLS_JSON = "app_tools.json";

    /** 反射调用时的参数元数据 */
    private static class ParamMeta {
        final String name;
        /**
         * The expected values are "number", "integer", "boolean", "object", "array" and "string";
         * createAppParam and extractValue both treat any other value as a string.
         */
        final String type;
        /**
         * Only passed on to the published AppParam; extractValue does not enforce it, so a missing
         * required argument still arrives as null.
         */
        final boolean required;
        /**
         * Position in the target method's parameter list; -1 when the JSON has no index, and
         * buildInvokeArgs skips such entries.
         */
        final int index;
        /** 对象类型对应的类的全限定名 */
        final String className;
        /** 字段映射：ParamMeta.name = JSON字段名, ParamMeta.fieldName = 类字段名 */
        final String fieldName;
        /** 对象/数组类型的子字段列表 */
        final List<ParamMeta> nestedParams;
        /** 数组类型的元素元数据 */
        final ItemsMeta itemsMeta;

        ParamMeta(String name, String type, boolean required, int index,
                  String className, String fieldName,
                  List<ParamMeta> nestedParams, ItemsMeta itemsMeta) {
            this.name = name;
            this.type = type;
            this.required = required;
            this.index = index;
            this.className = className;
            this.fieldName = fieldName;
            this.nestedParams = nestedParams;
            this.itemsMeta = itemsMeta;
        }
    }

    /** 数组元素的类型元数据 */
    private static class ItemsMeta {
        /**
         * Element type of an array; deserializeArrayElement reads unknown values as strings, and
         * nestedParams is only used when this is "object".
         */
        final String type;
        final String className;
        final List<ParamMeta> nestedParams;

        ItemsMeta(String type, String className, List<ParamMeta> nestedParams) {
            this.type = type;
            this.className = className;
            this.nestedParams = nestedParams;
        }
    }

    /**
     * 返回从工具定义文件加载的工具。
     *
     * <p>从 assets/{@value #TOOLS_JSON} 读取工具定义，
     * 通过反射调用用户注解方法。如果该文件不存在或解析失败，返回空列表。
     */
    @Override
    protected List<AppTool> onCreateTools() {
        // Null means the asset is missing or could not be read; the cause has already been logged.
        String json = loadToolsJson();
        if (json == null) {
            Log.e(TAG, "未找到 " + TOOLS_JSON + "，请确认已添加 apptoolsdk-compiler 注解处理器依赖");
            return Collections.emptyList();
        }

        // A malformed top-level array empties the whole list, but a bad single entry only drops
        // that tool, because createReflectiveTool catches its own errors.
        try {
            JSONArray array = new JSONArray(json);
            List<AppTool> tools = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject meta = array.getJSONObject(i);
                AppTool tool = createReflectiveTool(meta);
                if (tool != null) {
                    tools.add(tool);
                }
            }
            Log.i(TAG, "从注解加载了 " + tools.size() + " 个工具");
            return tools;
        } catch (Exception e) {
            Log.e(TAG, "解析 " + TOOLS_JSON + " 失败", e);
            return Collections.emptyList();
        }
    }

    /** 从 JSON 元数据创建反射工具 */
    private AppTool createReflectiveTool(JSONObject meta) {
        try {
            // getString and getInt throw if a key is missing; the catch below then logs the entry
            // and returns null.
            String name = meta.getString("name");
            String description = resolveDescription(meta);
            String methodName = meta.getString("method");
            String className = meta.getString("class");
            // The method is chosen by name and arity only, so parameter types in the JSON play no
            // part in the lookup.
            int paramCount = meta.getInt("paramCount");

            // 解析参数元数据
            JSONArray params = meta.getJSONArray("params");
            List<ParamMeta> paramMetas = new ArrayList<>();
            List<AppParam> appParams = new ArrayList<>();

            for (int i = 0; i < params.length(); i++) {
                JSONObject p = params.getJSONObject(i);
                ParamMeta pm = parseParamMeta(p);
                paramMetas.add(pm);
                // Object and array parameters fall through to a string AppParam in createAppParam,
                // and each parameter's description uses the same language fallback as the tool.
                appParams.add(createAppParam(pm.name, pm.type, resolveDescription(p), pm.required));
            }

            // 查找方法
            Class<?> clazz = Class.forName(className);
            Method method = findMethod(clazz, methodName, paramCount);
            if (method == null) {
                Log.e(TAG, "未找到方法: " + className + "." + methodName + "(" + paramCount + " params)");
                return null;
            }
            // Needed so that private or package-private annotated methods can be invoked.
            method.setAccessible(true);

            // 获取目标对象
            Object target = resolveTargetObject(clazz);
            if (target == null) {
                Log.e(TAG, "无法创建目标对象: " + className);
                return null;
            }

            return new ReflectiveAppTool(name, description, appParams, method, target, paramMetas, paramCount);
        } catch (Exception e) {
            Log.e(TAG, "创建工具失败: " + meta.optString("name", "?"), e);
            return null;
        }
    }

    /**
     * Only four published types exist, so "object", "array" and unknown types are all advertised
     * as strings.
     */
    private AppParam createAppParam(String name, String type, String description, boolean required) {
        switch (type) {
            case "number":
                return required ? AppParam.number(name, description, true) : AppParam.number(name, description);
            case "integer":
                return required ? AppParam.integer(name, description, true) : AppParam.integer(name, description);
            case "boolean":
                return required ? AppParam.bool(name, description, true) : AppParam.bool(name, description);
            case "string":
            default:
                return required ? AppParam.string(name, description, true) : AppParam.string(name, description);
        }
    }

    /** 递归查找 declaredMethod（含父类） */
    private Method findMethod(Class<?> clazz, String methodName, int paramCount) {
        // The first declared method with a matching name and parameter count wins; if overloads
        // share an arity, which one is picked depends on getDeclaredMethods order, which is
        // unspecified.
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.getName().equals(methodName)) {
                Class<?>[] pt = m.getParameterTypes();
                if (pt.length == paramCount) {
                    return m;
                }
            }
        }
        Class<?> superClass = clazz.getSuperclass();
        // The search walks superclasses but stops before Object, and interfaces are never
        // searched.
        if (superClass != null && superClass != Object.class) {
            return findMethod(superClass, methodName, paramCount);
        }
        return null;
    }

    private String loadToolsJson() {
        try {
            InputStream is = getAssets().open(TOOLS_JSON);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and the lines are joined with no separator, which
                // leaves the JSON's meaning unchanged because JSON strings cannot hold raw line
                // breaks.
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "读取 " + TOOLS_JSON + " 失败", e);
            return null;
        }
    }

    /** 根据描述优先级解析描述文本：系统语言 → zh → 第一个 → flat description */
    private String resolveDescription(JSONObject meta) {
        JSONObject descs = meta.optJSONObject("descriptions");
        if (descs != null) {
            // getLanguage gives only the language code such as "en", so keys must be plain
            // language codes; a key like "zh-CN" would never match here.
            String systemLang = Locale.getDefault().getLanguage();
            if (descs.has(systemLang)) {
                return descs.optString(systemLang);
            }
            if (descs.has("zh")) {
                return descs.optString("zh");
            }
            Iterator<String> keys = descs.keys();
            // Picks whatever key the iterator yields first; an empty descriptions object falls
            // through to the flat description.
            if (keys.hasNext()) {
                return descs.optString(keys.next());
            }
        }
        // Returns an empty string when neither form of description is present.
        return meta.optString("description", "");
    }

    /** 解析参数元数据（含嵌套子字段和数组元素） */
    private ParamMeta parseParamMeta(JSONObject p) throws Exception {
        String name = p.getString("name");
        String type = p.getString("type");
        boolean required = p.optBoolean("required", false);
        // A missing index gives -1, which buildInvokeArgs later ignores.
        int argIndex = p.optInt("index", -1);
        String className = p.has("class") ? p.getString("class") : null;
        String fieldName = p.has("field") ? p.getString("field") : null;

        // 解析嵌套子字段
        List<ParamMeta> nestedParams = null;
        // parseParamMeta and parseItemsMeta call each other, so the depth of the resulting tree
        // follows the nesting of the JSON.
        if (p.has("params")) {
            JSONArray arr = p.getJSONArray("params");
            nestedParams = new ArrayList<>();
            for (int j = 0; j < arr.length(); j++) {
                nestedParams.add(parseParamMeta(arr.getJSONObject(j)));
            }
        }

        // 解析 array 类型的元素元数据
        ItemsMeta itemsMeta = null;
        if (p.has("items")) {
            itemsMeta = parseItemsMeta(p.getJSONObject("items"));
        }

        return new ParamMeta(name, type, required, argIndex, className, fieldName, nestedParams, itemsMeta);
    }

    /** 解析数组 items 元数据 */
    private ItemsMeta parseItemsMeta(JSONObject o) throws Exception {
        String type = o.getString("type");
        String className = o.has("class") ? o.getString("class") : null;

        List<ParamMeta> nestedParams = null;
        if (o.has("params")) {
            JSONArray arr = o.getJSONArray("params");
            nestedParams = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                nestedParams.add(parseParamMeta(arr.getJSONObject(i)));
            }
        }

        return new ItemsMeta(type, className, nestedParams);
    }

    /** 解析目标对象实例 */
    private Object resolveTargetObject(Class<?> clazz) {
        // When the declared class is the service's own class or one of its supertypes, the service
        // itself is the target, so those methods share the service's state.
        if (clazz.isAssignableFrom(getClass())) {
            return this;
        }
        try {
            // getDeclaredConstructor also finds non-public constructors, but any failure here,
            // including access errors, falls through to the Context constructor.
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // 尝试 (Context) 构造函数
        }
        try {
            // The service is passed as the Context; if this also fails, the tool is dropped.
            return clazz.getDeclaredConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 基于反射的 AppTool 实现。
     */
    private class ReflectiveAppTool extends AppTool {
        private final Method method;
        private final Object target;
        private final List<ParamMeta> paramMetas;
        private final int paramCount;

        ReflectiveAppTool(String name, String description, List<AppParam> parameters,
                          Method method, Object target, List<ParamMeta> paramMetas, int paramCount) {
            super(name, description, parameters);
            this.method = method;
            this.target = target;
            this.paramMetas = paramMetas;
            this.paramCount = paramCount;
        }

        @Override
        public AppResult execute(ToolArgs args) {
            try {
                Object[] invokeArgs = buildInvokeArgs(args);
                // When the method throws, invoke wraps the exception in an
                // InvocationTargetException, which the catch below unwraps.
                Object result = method.invoke(target, invokeArgs);
                if (result instanceof AppResult) {
                    return (AppResult) result;
                }
                // Null results, void methods and any other return type all become an error result.
                return AppResult.error("方法返回类型不是 AppResult");
            } catch (Exception e) {
                Log.e(TAG, "反射调用 " + method.getName() + " 失败", e);
                // Uses the wrapped exception's message when there is one, so a method that throws
                // IllegalStateException with message x yields an error ending in x.
                Throwable cause = e.getCause();
                return AppResult.error("执行异常: " + (cause != null ? cause : e).getMessage());
            }
        }

        /** 按位置构建方法调用参数（支持 Object 类型反序列化） */
        private Object[] buildInvokeArgs(ToolArgs args) {
            Object[] invokeArgs = new Object[paramCount];
            Class<?>[] paramTypes = method.getParameterTypes();
            // Tracks which slots were claimed by declared parameters so the second loop leaves
            // them alone.
            boolean[] filled = new boolean[paramCount];

            // 填充声明过的参数
            for (ParamMeta pm : paramMetas) {
                int idx = pm.index;
                // Indices outside the method's arity, including the -1 default, are skipped.
                if (idx < 0 || idx >= paramCount) continue;
                // A slot is marked even when extractValue returns null, so a missing argument
                // stays null instead of being injected.
                filled[idx] = true;

                // A null placed in a primitive slot makes invoke throw IllegalArgumentException,
                // which execute turns into an error result.
                Object objValue = extractValue(args, pm, paramTypes[idx]);
                invokeArgs[idx] = objValue;
            }

            // 填充非 ToolArgs 参数（如 Context）
            for (int i = 0; i < paramCount; i++) {
                if (!filled[i]) {
                    Object injected = injectParam(paramTypes[i]);
                    invokeArgs[i] = injected;
                }
            }

            return invokeArgs;
        }

        /** 从 ToolArgs 中提取单个参数值（支持 Object 类型） */
        private Object extractValue(ToolArgs args, ParamMeta pm, Class<?> paramType) {
            String name = pm.name;
            // Absent arguments yield null, whatever their declared type.
            if (!args.has(name)) {
                return null;
            }
            switch (pm.type) {
                case "number":
                    // Method.invoke will not narrow a Double to float, so the value is converted
                    // here first.
                    if (paramType == float.class || paramType == Float.class) {
                        Double d = args.number(name);
                        return d != null ? d.floatValue() : null;
                    }
                    return args.number(name);
                case "integer":
                    // Long parameters get longValue; every other target type receives the
                    // int-based accessor's result.
                    if (paramType == long.class || paramType == Long.class) {
                        return args.longValue(name);
                    }
                    return args.integer(name);
                case "boolean":
                    return args.bool(name);
                case "object":
                    // Builds an instance of pm.className; null if the metadata lacks the class or
                    // sub-fields.
                    return deserializeObject(args.object(name), pm);
                case "array":
                    return deserializeArray(args.array(name), pm, paramType);
                case "string":
                default:
                    return args.string(name);
            }
        }

        /** 从 JSON object 反序列化为类实例 */
        private Object deserializeObject(JSONObject json, ParamMeta pm) {
            // Objects can only be built when the generator supplied both a class name and
            // sub-field metadata.
            if (json == null || pm.className == null || pm.nestedParams == null) {
                return null;
            }
            try {
                Class<?> clazz = Class.forName(pm.className);
                // Requires a no-argument constructor; if that fails, the exception is logged and
                // the whole object becomes null.
                Object instance = clazz.getDeclaredConstructor().newInstance();
                for (ParamMeta sub : pm.nestedParams) {
                    // Sub-fields with no mapped field name, or absent from the JSON, keep the
                    // value the constructor gave them.
                    if (sub.fieldName == null || !json.has(sub.name)) continue;
                    // 通过字段名查找 Field
                    Field f = findField(clazz, sub.fieldName);
                    if (f == null) {
                        Log.w(TAG, "未找到字段: " + clazz.getSimpleName() + "." + sub.fieldName);
                        continue;
                    }
                    f.setAccessible(true);
                    Object value = extractFieldValue(json, sub, f.getType());
                    // Null values are not written, so JSON nulls and unparsable nested values
                    // leave the field's default in place.
                    if (value != null) {
                        f.set(instance, value);
                    }
                }
                return instance;
            } catch (Exception e) {
                Log.e(TAG, "反序列化对象失败: " + pm.className, e);
                return null;
            }
        }

        /** 递归查找 declaredField（含父类） */
        private Field findField(Class<?> clazz, String fieldName) {
            Class<?> c = clazz;
            // Walks up from the class itself, so a field declared in a subclass hides a same-named
            // field in a parent; Object is never searched.
            while (c != null && c != Object.class) {
                try {
                    return c.getDeclaredField(fieldName);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                }
            }
            return null;
        }

        /** 从 JSON 中提取字段值 */
        private Object extractFieldValue(JSONObject json, ParamMeta sub, Class<?> fieldType) {
            // A JSON null is treated like a missing key.
            if (!json.has(sub.name) || json.isNull(sub.name)) {
                return null;
            }
            switch (sub.type) {
                case "boolean":
                    return json.optBoolean(sub.name);
                case "number":
                    if (fieldType == float.class || fieldType == Float.class) {
                        // The cast is needed because Field.set will not narrow a Double into a
                        // float field.
                        return (float) json.optDouble(sub.name);
                    }
                    return json.optDouble(sub.name);
                case "integer":
                    if (fieldType == long.class || fieldType == Long.class) {
                        return json.optLong(sub.name);
                    }
                    return json.optInt(sub.name);
                case "object":
                    return deserializeObject(json.optJSONObject(sub.name), sub);
                case "array":
                    return deserializeArray(json.optJSONArray(sub.name), sub, fieldType);
                case "string":
                default:
                    // Passing null as the fallback keeps a missing string as null rather than an
                    // empty string.
                    return json.optString(sub.name, null);
            }
        }

        /** 从 JSONArray 反序列化为数组或列表 */
        private Object deserializeArray(JSONArray array, ParamMeta pm, Class<?> collectionType) {
            // Without items metadata the element type is unknown, so the whole value becomes null.
            if (array == null || pm.itemsMeta == null) {
                return null;
            }
            List<Object> elements = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object element = deserializeArrayElement(array, i, pm.itemsMeta);
                // Null elements are dropped, so the result can be shorter than the JSON; for
                // example, object items [obj, 5, obj] give two elements, because 5 is not an
                // object.
                if (element != null) {
                    elements.add(element);
                }
            }
            // Only Java array types get a real array; any other declared type receives the
            // ArrayList below.
            if (collectionType.isArray()) {
                Object arr = Array.newInstance(collectionType.getComponentType(), elements.size());
                for (int i = 0; i < elements.size(); i++) {
                    Object element = elements.get(i);
                    Class<?> componentType = collectionType.getComponentType();
                    // Number items come back as Double, which Array.set cannot store into a float
                    // array without this conversion.
                    if ((componentType == float.class || componentType == Float.class)
                            && element instanceof Double) {
                        element = ((Double) element).floatValue();
                    }
                    Array.set(arr, i, element);
                }
                return arr;
            }
            return elements;
        }

        /** 反序列化数组中的单个元素 */
        private Object deserializeArrayElement(JSONArray array, int index, ItemsMeta itemsMeta) {
            try {
                switch (itemsMeta.type) {
                    case "string":
                        return array.optString(index);
                    case "integer":
                        // optInt, optDouble and optBoolean return 0, 0.0 or false for values they
                        // cannot convert, so such elements are kept with those defaults rather
                        // than dropped.
                        return array.optInt(index);
                    case "number":
                        return array.optDouble(index);
                    case "boolean":
                        return array.optBoolean(index);
                    case "object":
                        JSONObject item = array.optJSONObject(index);
                        if (item != null && itemsMeta.className != null && itemsMeta.nestedParams != null) {
                            // Wraps the item metadata in a ParamMeta so deserializeObject can be
                            // reused; its name, index and field are never read there.
                            ParamMeta tempMeta = new ParamMeta(
                                    "", "object", false, -1,
                                    itemsMeta.className, null,
                                    itemsMeta.nestedParams, null);
                            return deserializeObject(item, tempMeta);
                        }
                        return null;
                    default:
                        return array.optString(index);
                }
            } catch (Exception e) {
                Log.w(TAG, "反序列化数组元素失败: index=" + index, e);
                return null;
            }
        }

        /** 注入非参数类型的参数（如 Context） */
        private Object injectParam(Class<?> paramType) {
            // Context-typed parameters receive the enclosing service, and every other unclaimed
            // slot gets null.
            if (Context.class.isAssignableFrom(paramType)) {
                return AnnotatedToolService.this;
            }
            return null;
        }
    }
}
