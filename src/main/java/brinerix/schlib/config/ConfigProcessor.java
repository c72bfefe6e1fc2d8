/*
 * Turns an annotated config object into a settings screen by walking its fields with reflection.
 * When fields of the config hold instances of classes annotated as categories, each becomes a
 * category with sub-categories, groups and option widgets. Otherwise a flat layout is built from
 * marker annotations on the config's own fields. Every option widget gets getter and setter
 * lambdas bound to one field of one owning object, and each setter writes the field and then calls
 * save on the config. The nested path also attaches reset-to-default, validation, search tags and
 * visibility rules. Many failures are caught and printed, and the affected element is left out.
 */
package brinerix.schlib.config;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import brinerix.schlib.annotations.Button;
import brinerix.schlib.annotations.Category;
import brinerix.schlib.annotations.ColorPicker;
import brinerix.schlib.annotations.ConfigOption;
import brinerix.schlib.annotations.Dropdown;
import brinerix.schlib.annotations.MultiSelect;
import brinerix.schlib.annotations.Slider;
import brinerix.schlib.annotations.SubCategory;
import brinerix.schlib.annotations.Switch;
import brinerix.schlib.annotations.TextInput;
import brinerix.schlib.annotations.Validate;
import brinerix.schlib.annotations.VisibleIf;
import brinerix.schlib.gui.SchlibScreen;
import brinerix.schlib.gui.components.category.MainCategory;
import brinerix.schlib.gui.components.widget.ButtonWidget;
import brinerix.schlib.gui.components.widget.Group;
import brinerix.schlib.gui.components.widget.TextInputWidget;
import brinerix.schlib.gui.components.widget.Widget;
import brinerix.schlib.gui.components.widget.dropdown.DropdownEntry;
import brinerix.schlib.gui.components.widget.dropdown.MultiSelectDropdown;
import brinerix.schlib.gui.components.widget.dropdown.SingleSelectDropdown;

/**
 * Holds no state and every member is static, so each createScreen call works only on the config
 * object it is given.
 */
public class ConfigProcessor {

    /**
     * Only fields declared directly on the config's class are examined, not inherited ones. A
     * field counts as a category when its type, not the field itself, carries the category
     * annotation. Categories are added in the order reflection returns the fields.
     */
    public static SchlibScreen createScreen(ManagedConfig config, net.minecraft.network.chat.Component title) {
        SchlibScreen.SchlibScreenBuilder builder = SchlibScreen.SchlibScreenBuilder.create(title);

        boolean foundNestedCategories = false;

        for (Field field : config.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            Category categoryAnnotation = fieldType.getAnnotation(Category.class);

            if (categoryAnnotation != null) {
                try {
                    // The category class's visibility rule is evaluated once here, against the
                    // config object, so a category hidden at build time is left out of this screen
                    // entirely.
                    Supplier<Boolean> vis = resolveVisibilityForType(config, fieldType);
                    if (vis != null && !vis.get()) continue;

                    Object categoryInstance = field.get(config);
                    // A null category field produces nothing. The flag below is set only after a
                    // category is added, so a config whose categories are all hidden, null or
                    // failing falls back to the flat layout.
                    if (categoryInstance == null) continue;

                    MainCategory category = processCategory(config, categoryInstance, categoryAnnotation);
                    builder.addCategory(category);
                    foundNestedCategories = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Configs without nested category classes use the flat, annotation-per-field layout
        if (!foundNestedCategories) {
            return createScreenLegacy(config, title);
        }

        return builder.build();
    }

    /**
     * Flat layout. Fields of the whole class hierarchy are walked in order, and marker fields act
     * as a cursor. A category field selects the current category. A sub-category field appends a
     * new sub-category to its parent and makes that parent current. A group field opens a group,
     * and each option field becomes a widget placed in the open group, the current sub-category or
     * a category. No reset, validation, search tags or visibility rules are attached on this path.
     */
    @Deprecated
    private static SchlibScreen createScreenLegacy(ManagedConfig config, net.minecraft.network.chat.Component title) {
        SchlibScreen.SchlibScreenBuilder builder = SchlibScreen.SchlibScreenBuilder.create(title);

        // Categories are keyed by name; the linked map keeps them in first-use order, which is the
        // order they are added to the screen builder at the end.
        Map<String, LegacyCategoryBuilder> categories = new LinkedHashMap<>();
        LegacyCategoryBuilder currentCategory = null;
        LegacySubCategoryBuilder currentSubCategory = null;
        // The sub-category that was current when the open group began; null means the group
        // belongs directly to the current category. It decides both where the group is flushed and
        // whether later options still join it.
        LegacySubCategoryBuilder groupOwnerSubCategory = null;
        Group.Builder currentGroup = null;

        for (Field field : getLegacySortedFields(config.getClass())) {
            field.setAccessible(true);

            Category categoryAnnotation = field.getAnnotation(Category.class);
            if (categoryAnnotation != null) {
                // An open group is flushed before the cursor moves, into the sub-category that
                // owned it or else the current category, so its widgets stay where the group
                // started. The same flush appears before each cursor change and once after the
                // loop.
                if (currentGroup != null) {
                    if (groupOwnerSubCategory != null) {
                        groupOwnerSubCategory.widgets.add(currentGroup.build());
                    } else if (currentCategory != null) {
                        currentCategory.widgets.add(currentGroup.build());
                    }
                    currentGroup = null;
                    groupOwnerSubCategory = null;
                }
                currentCategory = getLegacyOrCreateCategory(categories, categoryAnnotation.name(), categoryAnnotation.description());
                // Selecting a category clears the sub-category, so following options go to the
                // category's top level until another sub-category marker appears.
                currentSubCategory = null;
                continue;
            }

            SubCategory subCategoryAnnotation = field.getAnnotation(SubCategory.class);
            if (subCategoryAnnotation != null) {
                if (currentGroup != null) {
                    if (groupOwnerSubCategory != null) {
                        groupOwnerSubCategory.widgets.add(currentGroup.build());
                    } else if (currentCategory != null) {
                        currentCategory.widgets.add(currentGroup.build());
                    }
                    currentGroup = null;
                    groupOwnerSubCategory = null;
                }
                // The parent is looked up by name and created with an empty description if needed,
                // so a sub-category may come before its parent's category field.
                String parentName = subCategoryAnnotation.parent();
                LegacyCategoryBuilder parentCategory = getLegacyOrCreateCategory(categories, parentName, "");
                currentSubCategory = new LegacySubCategoryBuilder(subCategoryAnnotation.name(), subCategoryAnnotation.description());
                parentCategory.subCategories.add(currentSubCategory);
                // Making the parent current means following options without an explicit category
                // land in this new sub-category.
                currentCategory = parentCategory;
                continue;
            }

            brinerix.schlib.annotations.Group groupAnnotation = field.getAnnotation(brinerix.schlib.annotations.Group.class);
            if (groupAnnotation != null) {
                // The previous group is flushed and its builder replaced below; the owner is
                // reassigned right after, so it is not cleared here.
                if (currentGroup != null) {
                    if (groupOwnerSubCategory != null) {
                        groupOwnerSubCategory.widgets.add(currentGroup.build());
                    } else if (currentCategory != null) {
                        currentCategory.widgets.add(currentGroup.build());
                    }
                }
                // A group met before any category marker gets a default General category, so its
                // widgets have somewhere to be flushed.
                if (currentCategory == null) currentCategory = getLegacyOrCreateCategory(categories, "General", "General settings");

                currentGroup = Group.builder().label(groupAnnotation.name()).description(groupAnnotation.description()).expanded(groupAnnotation.expanded());
                groupOwnerSubCategory = currentSubCategory;
                continue;
            }

            ConfigOption configOption = field.getAnnotation(ConfigOption.class);
            // Fields with none of the markers and no option annotation are ignored.
            if (configOption == null) continue;

            // An explicit category on the option wins, else the current category, else General.
            // Example: with Video current, an option naming Audio goes to Audio, while Video stays
            // current for the next field.
            String categoryName = configOption.category().isEmpty() ? (currentCategory != null ? currentCategory.name : "General") : configOption.category();
            LegacyCategoryBuilder category = getLegacyOrCreateCategory(categories, categoryName, "");

            // The config itself is the owning instance here, since flat-layout options are fields
            // of the config class or its superclasses.
            Widget widget = createWidget(config, config, field, configOption);
            if (widget != null) {
                // An option joins the open group only while the cursor has not moved: the same
                // category object and the same sub-category as when the group opened. An option
                // sent to another category by its own category value closes the group instead.
                boolean belongsToGroup = (currentGroup != null && category == currentCategory && currentSubCategory == groupOwnerSubCategory);
                if (belongsToGroup) {
                    currentGroup.addWidget(widget);
                } else {
                    if (currentGroup != null) {
                        if (groupOwnerSubCategory != null) {
                            groupOwnerSubCategory.widgets.add(currentGroup.build());
                        } else if (currentCategory != null) {
                            currentCategory.widgets.add(currentGroup.build());
                        }
                        currentGroup = null;
                        groupOwnerSubCategory = null;
                    }
                    // The current sub-category receives only options that resolve to the current
                    // category; an option sent elsewhere goes to that category's top level.
                    if (currentSubCategory != null && category == currentCategory) {
                        currentSubCategory.widgets.add(widget);
                    } else {
                        category.widgets.add(widget);
                    }
                }
            }
        }

        // A group still open after the last field is flushed so its widgets are not lost.
        if (currentGroup != null) {
            if (groupOwnerSubCategory != null) {
                groupOwnerSubCategory.widgets.add(currentGroup.build());
            } else if (currentCategory != null) {
                currentCategory.widgets.add(currentGroup.build());
            }
        }

        // Each category's loose widgets are added before its sub-categories, and sub-categories
        // keep the order their marker fields appeared in.
        for (LegacyCategoryBuilder category : categories.values()) {
            MainCategory.Builder categoryBuilder = MainCategory.builder().label(category.name);

            for (Widget widget : category.widgets) {
                categoryBuilder.addWidget(widget);
            }

            for (LegacySubCategoryBuilder subCat : category.subCategories) {
                brinerix.schlib.gui.components.category.SubCategory.Builder subCategoryBuilder = brinerix.schlib.gui.components.category.SubCategory.builder().label(subCat.name);
                for (Widget widget : subCat.widgets) {
                    subCategoryBuilder.addWidget(widget);
                }
                categoryBuilder.addSubCategory(subCategoryBuilder.build());
            }

            builder.addCategory(categoryBuilder.build());
        }

        return builder.build();
    }

    /**
     * Mutable collector for one flat-layout category. Its widgets and sub-categories fill during
     * the field walk and become a real category only after every field has been seen.
     */
    @Deprecated
    private static class LegacyCategoryBuilder {
        String name;
        String description;
        List<Widget> widgets = new ArrayList<>();
        List<LegacySubCategoryBuilder> subCategories = new ArrayList<>();

        LegacyCategoryBuilder(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }

    /**
     * Collector for one flat-layout sub-category's widgets, registered with its parent as soon as
     * its marker field is met.
     */
    @Deprecated
    private static class LegacySubCategoryBuilder {
        String name;
        String description;
        List<Widget> widgets = new ArrayList<>();

        LegacySubCategoryBuilder(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }

    /**
     * Returns the existing builder for the name or creates one. Example: a sub-category with
     * parent Audio creates Audio with an empty description; a later category field named Audio
     * reuses that builder, and its description is not updated.
     */
    @Deprecated
    private static LegacyCategoryBuilder getLegacyOrCreateCategory(Map<String, LegacyCategoryBuilder> categories, String name, String description) {
        return categories.computeIfAbsent(name, n -> new LegacyCategoryBuilder(n, description));
    }

    // Collects declared fields of the whole hierarchy, superclass fields first
    @Deprecated
    private static List<Field> getLegacySortedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        Class<?> current = clazz;
        while (current != null && current != Object.class) {
            // Each class's fields are inserted at the front, so for C extends B extends A the list
            // is A's fields, then B's, then C's, each keeping reflection's order; the walk stops
            // before Object.
            fields.addAll(0, Arrays.asList(current.getDeclaredFields()));
            current = current.getSuperclass();
        }
        return fields;
    }

    /**
     * Builds one category from the fields declared on its instance's class. A field whose type
     * carries the sub-category annotation becomes a sub-category, and one whose type carries the
     * group annotation becomes a group widget. Any other field with an option annotation becomes a
     * widget. Type annotations are checked first, so an option annotation on a sub-category or
     * group field is never used.
     */
    private static MainCategory processCategory(ManagedConfig config, Object categoryInstance, Category annotation) {
        MainCategory.Builder categoryBuilder = MainCategory.builder()
                .label(annotation.name())
                .searchTags(Arrays.asList(annotation.searchTags()));

        Class<?> clazz = categoryInstance.getClass();

        // A fresh category instance, built with the config as its enclosing object, supplies
        // default values. If it cannot be made, this is null and no reset actions are attached
        // anywhere in the category, including its sub-categories and groups.
        Object defaultCategoryInstance = createDefaultInstance(config, clazz);

        for (Field field : clazz.getDeclaredFields()) {
            // Synthetic fields are skipped, such as the hidden reference a non-static inner class
            // holds to its enclosing object, so they are not taken for settings.
            if (field.isSynthetic()) continue;

            field.setAccessible(true);
            Class<?> fieldType = field.getType();

            SubCategory subCatAnnotation = fieldType.getAnnotation(SubCategory.class);
            if (subCatAnnotation != null) {
                try {
                    Object subCatInstance = field.get(categoryInstance);
                    // Defaults for a nested object come from the same field of the default
                    // category, so they reflect that fresh instance's initializers rather than the
                    // live values.
                    Object defaultSubCatInstance = (defaultCategoryInstance != null) ? field.get(defaultCategoryInstance) : null;

                    if (subCatInstance != null) {
                        brinerix.schlib.gui.components.category.SubCategory subCategory =
                                processSubCategory(config, subCatInstance, subCatAnnotation, defaultSubCatInstance);
                        // Visibility for a nested type is resolved against this category instance,
                        // so its control field is a sibling field in the category class. Unlike
                        // top-level categories, the rule is set as a checker rather than evaluated
                        // now.
                        Supplier<Boolean> vis = resolveVisibilityForType(categoryInstance, fieldType);
                        if (vis != null) subCategory.setVisibilityChecker(vis);
                        categoryBuilder.addSubCategory(subCategory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            brinerix.schlib.annotations.Group groupAnnotation = fieldType.getAnnotation(brinerix.schlib.annotations.Group.class);
            if (groupAnnotation != null) {
                try {
                    Object groupInstance = field.get(categoryInstance);
                    Object defaultGroupInstance = (defaultCategoryInstance != null) ? field.get(defaultCategoryInstance) : null;

                    if (groupInstance != null) {
                        Group group = processGroup(config, groupInstance, groupAnnotation, defaultGroupInstance);
                        Supplier<Boolean> vis = resolveVisibilityForType(categoryInstance, fieldType);
                        if (vis != null) group.setVisibilityChecker(vis);
                        categoryBuilder.addWidget(group);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            ConfigOption configOption = field.getAnnotation(ConfigOption.class);
            if (configOption != null) {
                // The owning instance here is the category object, so the widget lambdas, reset
                // action, validator and visibility rule all read and write that object's fields,
                // not the config's.
                Widget widget = createWidget(config, categoryInstance, field, configOption);
                if (widget != null) {
                    attachDefaultReset(widget, config, categoryInstance, field, defaultCategoryInstance);
                    attachValidation(widget, categoryInstance, field, config);
                    widget.setSearchTags(configOption.searchTags());
                    Supplier<Boolean> vis = resolveVisibility(categoryInstance, field);
                    if (vis != null) widget.setVisibilityChecker(vis);
                    categoryBuilder.addWidget(widget);
                }
            }
        }

        return categoryBuilder.build();
    }

    /**
     * Same as processCategory one level down: group-typed fields become group widgets and option
     * fields become widgets, with defaults taken from defaultInstance, which may be null. A field
     * whose type is a sub-category class is not expanded at this level; it is used only if it
     * carries an option annotation.
     */
    private static brinerix.schlib.gui.components.category.SubCategory processSubCategory(ManagedConfig config, Object subCatInstance, SubCategory annotation, Object defaultInstance) {
        brinerix.schlib.gui.components.category.SubCategory.Builder subCatBuilder = brinerix.schlib.gui.components.category.SubCategory.builder()
                .label(annotation.name())
                .searchTags(Arrays.asList(annotation.searchTags()));

        Class<?> clazz = subCatInstance.getClass();

        for (Field field : clazz.getDeclaredFields()) {
            if (field.isSynthetic()) continue;

            field.setAccessible(true);
            Class<?> fieldType = field.getType();

            brinerix.schlib.annotations.Group groupAnnotation = fieldType.getAnnotation(brinerix.schlib.annotations.Group.class);
            if (groupAnnotation != null) {
                try {
                    Object groupInstance = field.get(subCatInstance);
                    Object defaultGroupInstance = (defaultInstance != null) ? field.get(defaultInstance) : null;

                    if (groupInstance != null) {
                        Group group = processGroup(config, groupInstance, groupAnnotation, defaultGroupInstance);
                        // A group's visibility here is resolved against the sub-category instance
                        // that holds it.
                        Supplier<Boolean> vis = resolveVisibilityForType(subCatInstance, fieldType);
                        if (vis != null) group.setVisibilityChecker(vis);
                        subCatBuilder.addWidget(group);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }

            ConfigOption configOption = field.getAnnotation(ConfigOption.class);
            if (configOption != null) {
                Widget widget = createWidget(config, subCatInstance, field, configOption);
                if (widget != null) {
                    attachDefaultReset(widget, config, subCatInstance, field, defaultInstance);
                    attachValidation(widget, subCatInstance, field, config);
                    widget.setSearchTags(configOption.searchTags());
                    Supplier<Boolean> vis = resolveVisibility(subCatInstance, field);
                    if (vis != null) widget.setVisibilityChecker(vis);
                    subCatBuilder.addWidget(widget);
                }
            }
        }

        return subCatBuilder.build();
    }

    /**
     * Innermost level: only option-annotated fields become widgets, and objects held by a group
     * are not expanded. The label, description and initial expanded state come from the annotation
     * on the group's class.
     */
    private static Group processGroup(ManagedConfig config, Object groupInstance, brinerix.schlib.annotations.Group annotation, Object defaultInstance) {
        Group.Builder groupBuilder = Group.builder()
                .label(annotation.name())
                .description(annotation.description())
                .expanded(annotation.expanded());

        Class<?> clazz = groupInstance.getClass();

        for (Field field : clazz.getDeclaredFields()) {
            if (field.isSynthetic()) continue;

            field.setAccessible(true);
            ConfigOption configOption = field.getAnnotation(ConfigOption.class);
            if (configOption != null) {
                Widget widget = createWidget(config, groupInstance, field, configOption);
                if (widget != null) {
                    attachDefaultReset(widget, config, groupInstance, field, defaultInstance);
                    attachValidation(widget, groupInstance, field, config);
                    widget.setSearchTags(configOption.searchTags());
                    Supplier<Boolean> vis = resolveVisibility(groupInstance, field);
                    if (vis != null) widget.setVisibilityChecker(vis);
                    groupBuilder.addWidget(widget);
                }
            }
        }

        return groupBuilder.build();
    }

    // Creates a fresh instance of an inner class so its field initializers can serve as defaults
    private static Object createDefaultInstance(Object enclosingInstance, Class<?> innerClass) {
        try {
            // A top-level class has no enclosing class, so it gets no defaults.
            Class<?> enclosingClass = innerClass.getEnclosingClass();
            if (enclosingClass == null) return null;
            // A non-static inner class's no-argument constructor takes the enclosing object as its
            // one parameter. A static nested class has no such constructor, so the lookup throws
            // and null is returned. Building the instance runs its field initializers, which also
            // create its nested sub-category and group objects.
            Constructor<?> constructor = innerClass.getDeclaredConstructor(enclosingClass);
            constructor.setAccessible(true);
            return constructor.newInstance(enclosingInstance);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives the widget a modified check and a reset action, both based on the value the same field
     * holds in the default instance. Buttons and groups have no value to reset, and without a
     * default instance nothing is attached.
     */
    private static void attachDefaultReset(Widget widget, ManagedConfig config, Object instance, Field field, Object defaultInstance) {
        if (widget instanceof ButtonWidget || widget instanceof Group) return;
        if (defaultInstance == null) return;

        try {
            field.setAccessible(true);
            Object defaultValue = field.get(defaultInstance);

            // The default list is copied once, so later changes to the default instance's list
            // cannot alter what counts as default.
            if (defaultValue instanceof List) {
                defaultValue = new ArrayList<>((List<?>) defaultValue);
            }

            Object finalDefaultValue = defaultValue;

            Supplier<Boolean> modifiedChecker = () -> {
                try {
                    Object currentValue = field.get(instance);
                    // Objects.equals compares lists element by element, so a list field holding
                    // [a, b] against a default of [a, b] is unmodified. A read failure reports
                    // unmodified.
                    return !Objects.equals(currentValue, finalDefaultValue);
                } catch (Exception ex) {
                    return false;
                }
            };

            Runnable resetAction = () -> {
                try {
                    Object valueToSet = finalDefaultValue;
                    if (valueToSet instanceof List) {
                        // Each reset stores a new copy, so editing the restored list never alters
                        // the captured default, and a second reset still restores the original
                        // contents.
                        valueToSet = new ArrayList<>((List<?>) valueToSet);
                    }
                    field.set(instance, valueToSet);
                    config.save();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            };

            widget.setModifiedChecker(modifiedChecker);
            widget.setResetAction(resetAction);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the widget's validator from the field's validate annotation, from an optional regex
     * and an optional named method, joined with AND when both are given. Returns without setting a
     * validator when the annotation is missing or neither part yields a checker.
     */
    private static void attachValidation(Widget widget, Object instance, Field field, ManagedConfig config) {
        Validate validate = field.getAnnotation(Validate.class);
        if (validate == null) return;

        String regex = validate.regex();
        String methodName = validate.method();
        String message = validate.message();

        Supplier<Boolean> regexChecker = null;
        Supplier<Boolean> methodChecker = null;

        if (!regex.isEmpty()) {
            // The pattern is compiled once. Each check formats the current value with
            // String.valueOf and requires the whole string to match, so a null value fails.
            // Example: regex [0-9]+ on an int holding 42 checks "42" and passes.
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex);
            regexChecker = () -> {
                try {
                    Object val = field.get(instance);
                    return val != null && pattern.matcher(String.valueOf(val)).matches();
                } catch (Exception ex) {
                    // A failure reading the field counts as valid.
                    return true;
                }
            };
        }

        if (!methodName.isEmpty()) {
            try {
                java.lang.reflect.Method method = null;
                Object methodTarget = null;

                // Look up the validator on the owning instance first, then on the config itself
                try {
                    // The method must take exactly the field's declared type, so an int field
                    // needs a method with an int parameter, and only methods declared directly on
                    // the class are found. If the config lacks it too, the second lookup throws,
                    // the error is printed and no method check is added.
                    method = instance.getClass().getDeclaredMethod(methodName, field.getType());
                    method.setAccessible(true);
                    methodTarget = instance;
                } catch (NoSuchMethodException e) {
                    method = config.getClass().getDeclaredMethod(methodName, field.getType());
                    method.setAccessible(true);
                    methodTarget = config;
                }

                final java.lang.reflect.Method finalMethod = method;
                final Object finalTarget = methodTarget;

                methodChecker = () -> {
                    try {
                        Object val = field.get(instance);
                        Object result = finalMethod.invoke(finalTarget, val);
                        // A Boolean result is used as-is. Any other result is treated as an error
                        // message, so null or an empty string means valid and text such as "too
                        // short" means invalid. Exceptions, including ones thrown by the
                        // validator, count as valid.
                        return result instanceof Boolean ? (Boolean) result : result == null || result.toString().isEmpty();
                    } catch (Exception ex) {
                        return true;
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Supplier<Boolean> finalValidator;

        if (regexChecker != null && methodChecker != null) {
            final Supplier<Boolean> regexCheck = regexChecker;
            final Supplier<Boolean> methodCheck = methodChecker;
            // The AND stops at the first failure, so the method validator is not called while the
            // regex already fails.
            finalValidator = () -> regexCheck.get() && methodCheck.get();
        } else if (regexChecker != null) {
            finalValidator = regexChecker;
        } else if (methodChecker != null) {
            finalValidator = methodChecker;
        } else {
            return;
        }

        widget.setValidator(finalValidator, message);
    }

    /**
     * Reads the visibility rule on an option field; the control field it names must be on the same
     * owning instance. Returns null when there is no rule, and the caller then attaches no
     * checker.
     */
    private static Supplier<Boolean> resolveVisibility(Object instance, Field field) {
        VisibleIf annotation = field.getAnnotation(VisibleIf.class);
        if (annotation == null) return null;

        return buildVisibilityChecker(instance, annotation);
    }

    /**
     * Same rule read from a nested class's annotation. The instance is the object holding the
     * field of that type, so the control field is a sibling of that field.
     */
    private static Supplier<Boolean> resolveVisibilityForType(Object instance, Class<?> type) {
        VisibleIf annotation = type.getAnnotation(VisibleIf.class);
        if (annotation == null) return null;

        return buildVisibilityChecker(instance, annotation);
    }

    /**
     * Only fields declared directly on the instance's class can be named. If the named field does
     * not exist, the error is printed and null is returned, so no rule is applied.
     */
    private static Supplier<Boolean> buildVisibilityChecker(Object instance, VisibleIf annotation) {
        String fieldName = annotation.field();
        String matchValue = annotation.value();
        boolean negate = annotation.negate();

        try {
            Field controlField = instance.getClass().getDeclaredField(fieldName);
            controlField.setAccessible(true);

            Supplier<Boolean> checker;

            if (matchValue.isEmpty()) {
                checker = () -> {
                    try {
                        Object val = controlField.get(instance);
                        // With no value given, a Boolean control decides directly, and any other
                        // control shows the element whenever it is non-null; a null String hides
                        // it.
                        if (val instanceof Boolean) return (Boolean) val;
                        return val != null;
                    } catch (Exception ex) {
                        return true;
                    }
                };
            } else {
                checker = () -> {
                    try {
                        Object val = controlField.get(instance);
                        // With a value given, the control is compared as text. An enum constant
                        // MODE_A matches the value "MODE_A" through its toString, and a null
                        // control matches only the text "null". Read failures show the element.
                        return matchValue.equals(String.valueOf(val));
                    } catch (Exception ex) {
                        return true;
                    }
                };
            }

            // Negation wraps the finished checker, so it also inverts the fallback: a read failure
            // then hides the element.
            if (negate) {
                Supplier<Boolean> original = checker;
                checker = () -> !original.get();
            }

            return checker;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks the widget from the first matching annotation in a fixed order: button, switch,
     * slider, color picker, dropdown, multi-select, then text input. A field with two of them gets
     * the earlier one. Unannotated booleans become switches and unannotated numbers become
     * sliders; any other field returns null and callers add nothing.
     */
    private static Widget createWidget(ManagedConfig config, Object instance, Field field, ConfigOption configOption) {
        try {
            String label = configOption.name();
            String description = configOption.description();

            if (field.isAnnotationPresent(Button.class)) {
                return createButtonWidget(config, instance, field, label, description);
            } else if (field.isAnnotationPresent(Switch.class)) {
                return createSwitchWidget(config, instance, field, label, description);
            } else if (field.isAnnotationPresent(Slider.class)) {
                return createSliderWidget(config, instance, field, label, description, field.getAnnotation(Slider.class));
            } else if (field.isAnnotationPresent(ColorPicker.class)) {
                return createColorPickerWidget(config, instance, field, label, description, field.getAnnotation(ColorPicker.class));
            } else if (field.isAnnotationPresent(Dropdown.class)) {
                return createDropdownWidget(config, instance, field, label, description, field.getAnnotation(Dropdown.class));
            } else if (field.isAnnotationPresent(MultiSelect.class)) {
                return createMultiSelectWidget(config, instance, field, label, description, field.getAnnotation(MultiSelect.class));
            } else if (field.isAnnotationPresent(TextInput.class)) {
                return createTextInputWidget(config, instance, field, label, description, field.getAnnotation(TextInput.class));
            } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                return createSwitchWidget(config, instance, field, label, description);
            } else if (isNumericType(field.getType())) {
                // Unannotated numbers get a 0..100 slider without a fixed step
                Slider autoSlider = new Slider() {
                    @Override public Class<? extends Annotation> annotationType() { return Slider.class; }
                    @Override public float min() { return 0f; }
                    @Override public float max() { return 100f; }
                    @Override public float step() { return -1f; }
                };
                return createSliderWidget(config, instance, field, label, description, autoSlider);
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Widget createSwitchWidget(ManagedConfig config, Object instance, Field field, String label, String description) {
        // Boolean.TRUE.equals turns a null Boolean field into false instead of failing on
        // unboxing.
        Supplier<Boolean> getter = () -> {
            try {
                return Boolean.TRUE.equals(field.get(instance));
            } catch (Exception e) {
                return false;
            }
        };

        // Each change is written to the field at once and followed by a save of the whole config.
        Consumer<Boolean> setter = value -> {
            try {
                field.set(instance, value);
                config.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        return brinerix.schlib.gui.components.widget.Switch.builder()
                .label(label)
                .description(description)
                .value(getter, setter)
                .build();
    }

    private static Widget createSliderWidget(ManagedConfig config, Object instance, Field field, String label, String description, Slider sliderAnnotation) {
        // Every supported number type is shown as a float; a null or non-number value reads as 0.
        Supplier<Float> getter = () -> {
            try {
                Object value = field.get(instance);
                if (value instanceof Number) {
                    return ((Number) value).floatValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0f;
        };

        Consumer<Float> setter = value -> {
            try {
                // The slider's float is narrowed to the field's own type, so an int field set to
                // 42.7 stores 42 because intValue truncates. A field of any other type is left
                // unchanged, but the save still runs.
                if (field.getType() == int.class || field.getType() == Integer.class) {
                    field.set(instance, value.intValue());
                } else if (field.getType() == float.class || field.getType() == Float.class) {
                    field.set(instance, value);
                } else if (field.getType() == double.class || field.getType() == Double.class) {
                    field.set(instance, value.doubleValue());
                } else if (field.getType() == long.class || field.getType() == Long.class) {
                    field.set(instance, value.longValue());
                }
                config.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        brinerix.schlib.gui.components.widget.Slider.Builder sliderBuilder =
                brinerix.schlib.gui.components.widget.Slider.builder()
                        .label(label)
                        .description(description)
                        .value(getter, setter)
                        .rangeFloat(sliderAnnotation.min(), sliderAnnotation.max());

        // A step of zero or less, such as the -1 used for unannotated numbers, leaves the slider
        // without a step setting.
        if (sliderAnnotation.step() > 0) {
            sliderBuilder.step(sliderAnnotation.step());
        }

        return sliderBuilder.build();
    }

    private static Widget createColorPickerWidget(ManagedConfig config, Object instance, Field field, String label, String description, ColorPicker colorPickerAnnotation) {
        // The color lives in an int field read with getInt; a read failure returns a fixed
        // constant instead of throwing.
        Supplier<Integer> getter = () -> {
            try {
                return field.getInt(instance);
            } catch (Exception e) {
                return 0xFFFFFFFF;
            }
        };

        Consumer<Integer> setter = value -> {
            try {
                field.setInt(instance, value);
                config.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        return brinerix.schlib.gui.components.widget.ColorPicker.builder()
                .label(label)
                .description(description)
                .getter(getter)
                .setter(setter)
                .allowAlpha(colorPickerAnnotation.allowAlpha())
                .build();
    }

    /**
     * Enum fields list every constant, and String fields list the annotation's options. Other
     * field types, or a String field with no options, yield null and no widget.
     */
    private static Widget createDropdownWidget(ManagedConfig config, Object instance, Field field, String label, String description, Dropdown dropdownAnnotation) {
        try {
            Class<?> fieldType = field.getType();

            if (fieldType.isEnum()) {
                // Constants come in declaration order and are labelled through formatEnumName, so
                // entries follow the enum's order.
                Object[] constants = fieldType.getEnumConstants();

                Supplier<Object> getter = () -> {
                    try {
                        return field.get(instance);
                    } catch (Exception ex) {
                        // The first constant is the fallback when the field cannot be read.
                        return constants[0];
                    }
                };

                Consumer<Object> setter = value -> {
                    try {
                        field.set(instance, value);
                        config.save();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                };

                // The enum type is known only at runtime, so the builder is raw and entries are
                // typed as Object.
                @SuppressWarnings({"unchecked", "rawtypes"})
                SingleSelectDropdown.Builder builder = SingleSelectDropdown.builder()
                        .label(label)
                        .description(description)
                        .value(getter, setter);

                for (Object constant : constants) {
                    String displayName = formatEnumName(constant.toString());
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    DropdownEntry<Object> entry = new DropdownEntry.Builder<>(constant, net.minecraft.network.chat.Component.literal(displayName)).build();
                    builder.addEntry(entry);
                }

                return builder.build();
            } else if (fieldType == String.class && dropdownAnnotation.options().length > 0) {
                String[] options = dropdownAnnotation.options();

                Supplier<String> getter = () -> {
                    try {
                        return (String) field.get(instance);
                    } catch (Exception ex) {
                        // The first declared option is the fallback when the field cannot be read.
                        return options[0];
                    }
                };

                Consumer<String> setter = value -> {
                    try {
                        field.set(instance, value);
                        config.save();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                };

                SingleSelectDropdown.Builder<String> builder = SingleSelectDropdown.<String>builder()
                        .label(label)
                        .description(description)
                        .value(getter, setter);

                for (String option : options) {
                    DropdownEntry<String> entry = new DropdownEntry.Builder<>(option, net.minecraft.network.chat.Component.literal(option)).build();
                    builder.addEntry(entry);
                }

                return builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Merges three sources of options: declared options, stored custom entries from a companion
     * field, and the values currently selected. The companion field is optional and is looked up
     * on the same owning instance. If that name is not found, the error is printed and the widget
     * is built without custom entries.
     */
    private static Widget createMultiSelectWidget(ManagedConfig config, Object instance, Field field, String label, String description, MultiSelect multiSelectAnnotation) {
        try {
            String[] options = multiSelectAnnotation.options();
            List<String> optionSet = new ArrayList<>(Arrays.asList(options));

            Field customEntriesField = null;
            Supplier<List<String>> customEntriesGetter = null;
            Consumer<List<String>> customEntriesSetter = null;

            String customFieldName = multiSelectAnnotation.customEntriesField();
            if (!customFieldName.isEmpty()) {
                try {
                    customEntriesField = instance.getClass().getDeclaredField(customFieldName);
                    customEntriesField.setAccessible(true);
                    final Field finalCustomField = customEntriesField;

                    customEntriesGetter = () -> {
                        try {
                            @SuppressWarnings("unchecked")
                            List<String> list = (List<String>) finalCustomField.get(instance);
                            // A null custom list reads as an empty list rather than null.
                            return list != null ? list : new ArrayList<>();
                        } catch (Exception ex) {
                            return new ArrayList<>();
                        }
                    };

                    customEntriesSetter = values -> {
                        try {
                            finalCustomField.set(instance, values);
                            config.save();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    };
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }

            Supplier<List<String>> getter = () -> {
                try {
                    @SuppressWarnings("unchecked")
                    List<String> list = (List<String>) field.get(instance);
                    return list;
                } catch (Exception ex) {
                    return new ArrayList<>();
                }
            };

            Consumer<List<String>> setter = values -> {
                try {
                    field.set(instance, values);
                    config.save();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            };

            // Offer stored custom entries and currently selected values alongside the declared options
            if (customEntriesGetter != null) {
                // Both lists are read once, while the widget is built. Example: options [A, B],
                // custom [C, A] and selected [B, D] give entries A, B, C, D in that order, with no
                // duplicates.
                List<String> customEntries = customEntriesGetter.get();
                for (String entry : customEntries) {
                    if (!optionSet.contains(entry)) {
                        optionSet.add(entry);
                    }
                }
            }

            List<String> currentValues = getter.get();
            for (String value : currentValues) {
                if (!optionSet.contains(value)) {
                    optionSet.add(value);
                }
            }

            MultiSelectDropdown.Builder builder = MultiSelectDropdown.builder()
                    .label(label)
                    .description(description)
                    .value(getter, setter)
                    .allowCustom(multiSelectAnnotation.allowCustom());

            if (customEntriesGetter != null && customEntriesSetter != null) {
                builder.customEntries(customEntriesGetter, customEntriesSetter);
            }

            // Only the declared options are passed as original options; the merged extras are
            // added solely as entries below.
            for (String option : options) {
                builder.addOriginalOption(option);
            }

            for (String option : optionSet) {
                net.minecraft.network.chat.Component display = net.minecraft.network.chat.Component.literal(option);
                DropdownEntry<String> entry = new DropdownEntry.Builder<>(option, display).build();
                builder.addEntry(entry);
            }

            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Serves String fields and boxed or primitive int, long, float and double fields: the value is
     * shown as text and parsed back to the field's type on write.
     */
    private static Widget createTextInputWidget(ManagedConfig config, Object instance, Field field, String label, String description, TextInput textInputAnnotation) {
        Supplier<String> getter = () -> {
            try {
                Object value = field.get(instance);
                // A null field reads as null rather than an empty string; only a read failure
                // gives an empty string.
                return value != null ? String.valueOf(value) : null;
            } catch (Exception e) {
                return "";
            }
        };

        Consumer<String> setter = value -> {
            try {
                Class<?> type = field.getType();
                // Parsing follows the field type, so "12" becomes Integer 12 for an int field.
                // Text that does not parse throws NumberFormatException, which is printed, and the
                // field stays unchanged with no save.
                field.set(instance, type == int.class || type == Integer.class ? Integer.valueOf(value)
                        : type == long.class || type == Long.class ? Long.valueOf(value)
                        : type == float.class || type == Float.class ? Float.valueOf(value)
                        : type == double.class || type == Double.class ? Double.valueOf(value) : value);
                config.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        return TextInputWidget.builder()
                .label(label)
                .description(description)
                .value(getter, setter)
                .placeholder(textInputAnnotation.placeholder())
                .maxLength(textInputAnnotation.maxLength())
                .inputType(textInputAnnotation.type())
                .build();
    }

    /**
     * The field must already hold a Runnable, and it is read once here, so assigning a different
     * Runnable to the field later does not change the button. A null or any other value gives no
     * widget.
     */
    private static Widget createButtonWidget(ManagedConfig config, Object instance, Field field, String label, String description) {
        try {
            field.setAccessible(true);
            Object value = field.get(instance);

            if (!(value instanceof Runnable)) {
                return null;
            }

            Runnable action = (Runnable) value;

            return ButtonWidget.builder()
                    .label(label)
                    .description(description)
                    .action(action)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Turns SOME_ENUM_NAME into "Some Enum Name"
    private static String formatEnumName(String name) {
        // Lowercasing, splitting on underscores and skipping empty pieces yields single-spaced
        // words even with doubled or leading underscores. Example: "_LOW__POWER" splits into "",
        // "low", "", "power" and becomes "Low Power".
        String[] parts = name.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(Character.toUpperCase(part.charAt(0)));
                sb.append(part.substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * Lists the number types that get the automatic slider. Other numeric types such as short or
     * byte are not included and get no automatic widget.
     */
    private static boolean isNumericType(Class<?> type) {
        return type == int.class || type == Integer.class ||
                type == float.class || type == Float.class ||
                type == double.class || type == Double.class ||
                type == long.class || type == Long.class;
    }
}
